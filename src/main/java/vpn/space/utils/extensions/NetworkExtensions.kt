/*
 * Decides whether a Retrofit response counts as a success.
 */
package vpn.space.utils.extensions

import retrofit2.Response

/**
 * A response passes if its status is 2xx, or if it has a non-null body even when its status is not
 * 2xx.
 */
fun <T> Response<T>.isSuccess(): Boolean {
    return this.isSuccessful || this.body() != null
}

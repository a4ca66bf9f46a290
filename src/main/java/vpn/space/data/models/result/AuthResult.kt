package vpn.space.data.models.result

import retrofit2.Response
import vpn.space.data.models.Error
import vpn.space.data.models.User
import vpn.space.data.models.response.AuthResponse

sealed class AuthResult {

    companion object {
        fun parseResponse(response: Response<AuthResponse>?): AuthResult {
            // An HTTP error has no body to read and fails with the default Error.
            if (response?.errorBody() != null) return Failure()
            val status = response?.body()?.status
            // Any other status but "error", null included, counts as success, so data!! throws if
            // the body is missing.
            return if (status != "error") {
                Success(response?.body()?.data!!)
            } else {
                // An error status with a null message throws here instead of returning Failure.
                val errorMessage = response?.body()?.message!!
                Failure(error = Error(message = errorMessage))
            }
        }

        fun fromException(e: Exception): Failure {
            // Uses code 0 and the exception's message, which may be null.
            return Failure(error = Error(0, e.message))
        }
    }

    data class Success(val user: User) : AuthResult()

    data class Failure(val error: Error = Error()) : AuthResult()
}

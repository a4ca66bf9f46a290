package vpn.space.data.models.result

import retrofit2.Response
import vpn.space.data.models.Error
import vpn.space.data.models.response.CheckUidResponse

sealed class CheckUidResult {
    companion object {
        fun parseResponse(response: Response<CheckUidResponse>?): CheckUidResult {
            // An HTTP error has no body to read and fails with the default Error.
            if (response?.errorBody() != null) return Failure()
            val status = response?.body()?.status

            // Any other status but "error", null included, gives Success; no body data is read.
            return if (status != "error") {
                Success
            } else {
                // An error status with a null message throws here instead of returning Failure.
                val errorMessage = response?.body()?.message!!
                Failure(error = Error(message = errorMessage))
            }
        }

        fun fromException(e: Exception): Failure {
            return Failure(error = Error(0, e.message))
        }
    }

    object Success : CheckUidResult()

    data class Failure(val error: Error = Error()) : CheckUidResult()
}

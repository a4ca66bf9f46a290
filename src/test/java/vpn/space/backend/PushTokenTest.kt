/*
 * Without a stored uid, a new token is only kept in Preferences. Once a signed-up user exists, the
 * next token is uploaded to the backend and the kept copy is cleared.
 */
package vpn.space.backend

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import vpn.space.AppTest
import vpn.space.data.firebase.FcmService
import vpn.space.data.preferences.Preferences

class PushTokenTest : AppTest() {
    @Test
    fun newTokenIsUploadedForAStoredUidElseKept() {
        val service = Robolectric.buildService(FcmService::class.java).create().get()
        service.onNewToken("first-token")
        assertEquals("first-token", Preferences.pushToken)

        val user = signedUpUser(61)
        Preferences.pushToken = null
        service.onNewToken("second-token")
        waitFor("upload") { user.pushToken == "second-token" }
        assertNull(Preferences.pushToken)
    }
}

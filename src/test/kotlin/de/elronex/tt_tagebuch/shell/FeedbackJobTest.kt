/*
 * Sends feedback from the More menu and checks three results: a toast, the dialog closing, and a
 * logged POST with status 200. The toast is read through Robolectric's ShadowToast, and the wait
 * drains the main looper on each poll so the posted toast can be shown. Finally the server's
 * request log is queried with the user's own token to confirm the request was sent.
 */
package de.elronex.tt_tagebuch.shell

import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport
import de.elronex.tt_tagebuch.ShellTestSupport.enterNewClub
import de.elronex.tt_tagebuch.ShellTestSupport.field
import de.elronex.tt_tagebuch.ShellTestSupport.openMoreEntry
import de.elronex.tt_tagebuch.app.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Shell job 16: send feedback (POST /api/mobile-feedback), a toast, the dialog closes. */
@RunWith(AndroidJUnit4::class)
class FeedbackJobTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun sendFeedback() {
        val email = compose.enterNewClub()
        compose.openMoreEntry("Feedback senden")
        compose.field("Nachricht").performTextInput("Alles prima")
        compose.onAllNodes(hasText("Senden") and hasClickAction()).onFirst().performClick()
        // The toast is posted to the main looper once the call returns.
        compose.waitUntil(10_000) {
            // idle() runs every task queued on the main looper so far, once per poll of the wait.
            shadowOf(Looper.getMainLooper()).idle()
            ShadowToast.getTextOfLatestToast() == "Feedback gesendet"
        }
        // The dialog counts as closed once no node with the field label Nachricht is left.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Nachricht")).fetchSemanticsNodes().isEmpty() }
        val log = ShellTestSupport.http("GET", "/api/logs?path=mobile-feedback", token = ShellTestSupport.apiLogin(email), email = email).second
        // The log is checked as raw text for both fields, and the log itself serves as the failure
        // message.
        assertTrue(log, log.contains("\"method\":\"POST\"") && log.contains("\"statusCode\":200"))
    }
}

package de.elronex.tt_tagebuch.shell

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport.enterNewClub
import de.elronex.tt_tagebuch.ShellTestSupport.field
import de.elronex.tt_tagebuch.ShellTestSupport.openMoreEntry
import de.elronex.tt_tagebuch.app.MainActivity
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

/**
 * Shell job 16: send feedback. The effects run on a StandardTestDispatcher so that code after a network
 * call resumes on the main thread, as on a device (the toast needs a Looper).
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class FeedbackJobTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>(effectContext = StandardTestDispatcher())

    @Test
    fun sendFeedback() {
        compose.enterNewClub()
        compose.openMoreEntry("Feedback senden")
        compose.field("Nachricht").performTextInput("Alles prima")
        compose.onAllNodes(hasText("Senden") and hasClickAction()).onFirst().performClick()
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Feedback gesendet" }
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Nachricht")).fetchSemanticsNodes().isEmpty() }
    }
}

package de.elronex.tt_tagebuch.members

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import de.elronex.tt_tagebuch.ShellTestSupport.clickText
import de.elronex.tt_tagebuch.ShellTestSupport.openTab
import de.elronex.tt_tagebuch.ShellTestSupport.waitForText
import de.elronex.tt_tagebuch.app.MainActivity
import de.elronex.tt_tagebuch.members.MembersClub.Companion.newClub
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MemberPortraitTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun uploadsAPortraitAsPickedAndAfterCropping() {
        val club = compose.newClub()
        club.member("Paula", "Portrait")
        compose.openTab("Mitglieder")
        compose.clickText("Portrait, Paula")
        compose.clickText("Profilbild hochladen")
        compose.waitForIdle()
        pickImage(compose.activity, "portrait.jpg")
        compose.waitUntil(10_000) { club.memberNamed("Paula").getBoolean("hasImage") }
        // The avatar loads the uploaded image.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasContentDescription("Profilbild Paula Portrait")).fetchSemanticsNodes().isNotEmpty()
        }

        // Crop first: the picked image is copied for uCrop, which is started with a square crop.
        compose.clickText("Profilbild zuschneiden")
        compose.waitForIdle()
        pickImage(compose.activity, "portrait2.jpg")
        compose.waitForIdle()
        val crop = checkNotNull(shadowOf(compose.activity).nextStartedActivityForResult) { "uCrop not started" }
        assertEquals(UCropActivity::class.java.name, crop.intent.component?.className)
        @Suppress("DEPRECATION")
        assertEquals("content", crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)?.scheme)

        // The crop screen hands back an output file that stayed empty (as a file: Robolectric on
        // JDK 17 cannot open the FileProvider's): the server refuses the upload, and its reason
        // shows instead of a success note.
        val empty = Uri.fromFile(java.io.File.createTempFile("crop", ".jpg"))
        compose.runOnUiThread {
            shadowOf(compose.activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, empty))
        }
        compose.waitForText("Kein Bild übermittelt.")
    }
}

package de.elronex.tt_tagebuch.members

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.yalantis.ucrop.UCrop
import de.elronex.tt_tagebuch.ShellTestSupport.clickText
import de.elronex.tt_tagebuch.ShellTestSupport.openTab
import de.elronex.tt_tagebuch.app.MainActivity
import de.elronex.tt_tagebuch.members.MembersClub.Companion.newClub
import java.io.File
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

        // Crop first: the picked image goes to uCrop, whose square output is uploaded.
        compose.clickText("Profilbild zuschneiden")
        compose.waitForIdle()
        pickImage(compose.activity, "portrait2.jpg")
        compose.waitForIdle()
        val shadow = shadowOf(compose.activity)
        val crop = checkNotNull(shadow.nextStartedActivityForResult) { "uCrop not started" }
        @Suppress("DEPRECATION")
        val out = crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        val outFile = File(File(compose.activity.cacheDir, "member_crop"), out.lastPathSegment!!)
        outFile.outputStream().use { Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out))
        compose.waitUntil(10_000) { club.memberNamed("Paula").getJSONArray("images").length() == 2 }
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("Bild aktualisiert") == 1 }
        assertEquals(club.memberNamed("Paula").getJSONArray("images").getJSONObject(1).getInt("id"), club.memberNamed("Paula").getInt("primaryImageId"))
    }
}

package de.elronex.tt_tagebuch.members

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport.clickText
import de.elronex.tt_tagebuch.ShellTestSupport.field
import de.elronex.tt_tagebuch.ShellTestSupport.openTab
import de.elronex.tt_tagebuch.ShellTestSupport.waitForText
import de.elronex.tt_tagebuch.app.MainActivity
import de.elronex.tt_tagebuch.members.MembersClub.Companion.newClub
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Answers the image picker the screen started with a JPEG file. */
internal fun pickImage(activity: Activity, name: String) {
    val file = File(activity.cacheDir, name)
    file.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    val shadow = shadowOf(activity)
    val started = checkNotNull(shadow.nextStartedActivityForResult) { "no picker started" }
    shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
}

@RunWith(AndroidJUnit4::class)
class MemberGroupPhotosTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun uploadsListsAndDeletesGroupPhotos() {
        val club = compose.newClub()
        club.member("Gabi", "Gruppe")
        compose.openTab("Mitglieder")
        compose.clickText("Gruppenfoto")
        compose.waitForText("Keine Gruppenfotos.")
        compose.field("Titel").performTextInput("Saison 24/25")
        compose.clickText("Foto wählen")
        compose.waitForIdle()
        pickImage(compose.activity, "group1.jpg")
        compose.waitForText("Saison 24/25")
        // A blank title is stored as "Gruppenfoto".
        compose.clickText("Foto wählen")
        compose.waitForIdle()
        pickImage(compose.activity, "group2.jpg")
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("Löschen") == 2 }
        compose.clickText("Löschen")
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("Löschen") == 1 }
    }
}

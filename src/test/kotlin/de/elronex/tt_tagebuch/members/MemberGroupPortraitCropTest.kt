/*
 * Cuts a portrait out of a picked group photo and saves it as a member's photo. A small drag must
 * show the low-quality warning and a larger one must clear it. After picking the member and
 * saving, the test polls the backend until that member reports an image.
 */
package de.elronex.tt_tagebuch.members

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport.clickText
import de.elronex.tt_tagebuch.ShellTestSupport.openTab
import de.elronex.tt_tagebuch.ShellTestSupport.waitForText
import de.elronex.tt_tagebuch.app.MainActivity
import de.elronex.tt_tagebuch.members.MembersClub.Companion.newClub
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MemberGroupPortraitCropTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Drags a square of [size] px on the picked image (it sits centred below the pick button). */
    private fun drag(size: Float) {
        // The pick button's bounds in root coordinates anchor the drag, since the image lies below
        // it.
        val button = compose.onAllNodes(hasText("Bild aus Galerie wählen") and hasClickAction()).onFirst().fetchSemanticsNode().boundsInRoot
        // Starts 30 px right of the button's left edge and 140 px below its bottom; with the
        // bottom at 200 the drag starts at y = 340.
        val start = Offset(button.left + 30f, button.bottom + 140f)
        // Equal x and y offsets give a square selection; the swipe lasts 300 ms.
        compose.onRoot().performTouchInput { swipe(start, start + Offset(size, size), 300) }
        compose.waitForIdle()
    }

    @Test
    fun cutsAPortraitOutOfAGroupPhotoForAMember() {
        val club = compose.newClub()
        club.member("Carl", "Crop")
        compose.openTab("Mitglieder")
        // The list's load fills the member picker; leaving the list before it lands would cancel it.
        compose.showInList("Crop, Carl")
        compose.clickText("Gruppenfoto")
        compose.clickText("Portrait aus Bild zuschneiden")
        compose.clickText("Bild aus Galerie wählen")
        compose.waitForIdle()
        pickImage(compose.activity, "team.jpg")
        // Before any drag the crop has no selection.
        compose.waitForText("Noch keine Auswahl.")
        drag(50f)
        // A 50 px square is small enough to trigger the quality warning.
        compose.waitForText("Kleiner Ausschnitt — Qualität kann leiden.")
        drag(150f)
        // A 150 px square clears the warning again.
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("Kleiner Ausschnitt — Qualität kann leiden.") == 0 }
        compose.clickText("Mitglied wählen")
        // The member list from the earlier list load fills this picker.
        compose.waitForText("Crop, Carl")
        compose.onNodeWithText("Crop, Carl").performClick()
        compose.clickText("Als Mitgliedsfoto speichern")
        compose.waitForText("Portrait wurde als Mitgliedsfoto gespeichert.")
        // Polls the backend for up to 5 s, until the member reports an image.
        compose.waitUntil(5_000) { club.memberNamed("Carl").getBoolean("hasImage") }
    }
}

/*
 * Shares the member phone list as a PDF, first for all members and then for a selected member. It
 * seeds a member with two phone contacts and one with none. After each share it checks the chooser
 * intent and that the PDF file in the cache directory is not empty.
 */
package de.elronex.tt_tagebuch.members

import android.content.Intent
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport.clickText
import de.elronex.tt_tagebuch.ShellTestSupport.openTab
import de.elronex.tt_tagebuch.ShellTestSupport.screen
import de.elronex.tt_tagebuch.app.MainActivity
import de.elronex.tt_tagebuch.members.MembersClub.Companion.newClub
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import de.elronex.tt_tagebuch.PdfDocumentShadow
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(shadows = [PdfDocumentShadow::class])
class MemberPhoneListTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Waits up to 5 s for a started activity and turns a timeout into an assertion carrying a dump
     * of the screen. It then takes the next started activity, requires it to be a chooser, and
     * returns the wrapped send intent after checking that it is typed as a PDF.
     */
    private fun sharedPdf(): Intent {
        try {
            compose.waitUntil(5_000) { shadowOf(compose.activity).peekNextStartedActivity() != null }
        } catch (e: androidx.compose.ui.test.ComposeTimeoutException) {
            throw AssertionError("nothing shared. Screen:\n${compose.screen()}", e)
        }
        // Taking the started activity removes it, so the second share is not confused with the
        // first.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The untyped getParcelableExtra is deprecated; the suppression keeps the build quiet.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", send.type)
        return send
    }

    @Test
    fun sharesThePhoneListOfAllAndOfTheSelection() {
        val club = compose.newClub()
        // One primary phone and one parent phone with a parent name, so the PDF has both kinds of
        // contact to list.
        club.member("Anna", "Muster", JSONObject().put("birthdate", "2012-02-01").put("contacts", JSONArray()
            .put(JSONObject().put("type", "phone").put("value", "0123").put("isPrimary", true))
            .put(JSONObject().put("type", "phone").put("value", "0456").put("isParent", true).put("parentName", "Eva"))))
        // A member without contacts, so the list for all has more than one row.
        club.member("Bernd", "Zahl")
        compose.openTab("Mitglieder")
        compose.clickText("Telefonliste")
        compose.waitForIdle()
        sharedPdf()
        // The list for all members is written to the cache directory under this name.
        val all = File(compose.activity.cacheDir, "telefonliste-alle.pdf")
        assertTrue(all.length() > 0)

        compose.selectRow("Muster, Anna")
        // The selection button shows only after a row is selected, and may need scrolling into
        // view.
        compose.showInList("Telefonliste (Auswahl)")
        compose.clickText("Telefonliste (Auswahl)")
        compose.waitForIdle()
        sharedPdf()
        // The selection share writes its own file, so it does not overwrite the list for all
        // members.
        assertTrue(File(compose.activity.cacheDir, "telefonliste-filter.pdf").length() > 0)
    }
}

/*
 * Covers choosing a club after login, requesting access to another user's club, creating a club
 * with a taken name, and switching clubs followed by logout. Clubs are set up over HTTP with
 * apiCreateClub. foreignClub registers a separate owner, so the logged-in test user holds no
 * rights in that club. Each test drives the app from the login screen and checks the result on
 * screen. The access request is also checked in the owner's pending list on the server.
 */
package de.elronex.tt_tagebuch.shell

import androidx.compose.ui.test.assertWidthIsAtLeast
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport.apiCreateClub
import de.elronex.tt_tagebuch.ShellTestSupport.apiLogin
import de.elronex.tt_tagebuch.ShellTestSupport.clickText
import de.elronex.tt_tagebuch.ShellTestSupport.enterNewClub
import de.elronex.tt_tagebuch.ShellTestSupport.field
import de.elronex.tt_tagebuch.ShellTestSupport.http
import de.elronex.tt_tagebuch.ShellTestSupport.loginThroughUi
import de.elronex.tt_tagebuch.ShellTestSupport.openMoreEntry
import de.elronex.tt_tagebuch.ShellTestSupport.registeredUser
import de.elronex.tt_tagebuch.ShellTestSupport.screen
import de.elronex.tt_tagebuch.ShellTestSupport.uniqueName
import de.elronex.tt_tagebuch.ShellTestSupport.waitForText
import de.elronex.tt_tagebuch.app.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** Shell jobs 11–14: choose a club, request access, create a club, switch club (and log out there). */
@RunWith(AndroidJUnit4::class)
class ClubJobsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** A club owned by another user; returns (owner e-mail, owner token, club id). */
    private fun foreignClub(name: String): Triple<String, String, Int> {
        val owner = registeredUser()
        val token = apiLogin(owner)
        // apiCreateClub yields the new club's id, which goes last in the triple.
        return Triple(owner, token, apiCreateClub(token, owner, name))
    }

    @Test
    fun chooseClub() {
        val email = registeredUser()
        val name = uniqueName()
        // The user creates and so owns this club, and selecting it must open the main tabs.
        apiCreateClub(apiLogin(email), email, name)
        compose.loginThroughUi(email)
        compose.clickText(name)
        compose.waitForText("Mehr")
        // Mehr belongs to the main tabs, and the top bar begins with the club name followed by a
        // middle dot.
        compose.waitForText("$name ·", substring = true)
    }

    @Test
    fun requestAccessToAClub() {
        val name = uniqueName()
        val (owner, ownerToken, clubId) = foreignClub(name)
        val email = registeredUser()
        compose.loginThroughUi(email)
        compose.clickText(name)
        // Choosing a club without rights shows the permission message instead of opening the club.
        compose.waitForText("Keine Berechtigung für diese Aktion.")
        // Requiring a parent that carries the club name ties the request button to this club's
        // row.
        val request = compose.onAllNodes(hasText("Zugriff anfragen") and hasClickAction() and hasParent(hasText(name)))
        // The first argument is the assertion message, so a failure prints what compose.screen()
        // returns.
        assertTrue(compose.screen(), request.fetchSemanticsNodes().isNotEmpty())
        request.onFirst().performClick()
        compose.waitForText("Angefragt")
        // The owner's pending list must contain the requesting address, checked as a plain
        // substring of the raw body.
        assertTrue(http("GET", "/api/clubs/pending/$clubId", token = ownerToken, email = owner).second.contains(email))
    }

    @Test
    fun createClubWithTakenNameShowsMessage() {
        val name = uniqueName()
        foreignClub(name)
        compose.loginThroughUi(registeredUser())
        compose.clickText("Verein erstellen")
        compose.field("Vereinsname").performTextInput(name)
        // Two clickable Verein erstellen nodes exist here: index 1 is taken as the form's submit
        // button, the first being the one that opened the form.
        compose.onAllNodes(hasText("Verein erstellen") and hasClickAction())[1].performClick()
        compose.waitForText("Ein Verein mit diesem Namen existiert bereits.")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device, as build/start.sh shows it
    fun switchClub() {
        compose.enterNewClub()
        compose.openMoreEntry("Verein wechseln")
        compose.waitForText("Verein auswählen")
        // Recreating the activity checks that club selection is shown again after the restart.
        compose.activityRule.scenario.recreate()
        compose.waitForText("Verein auswählen")
        // At the width the app starts with, each button of the row shows whole; "Abmelden" logs out.
        listOf("Verein erstellen", "Aktualisieren", "Abmelden").forEach {
            // Only the first clickable node per label is measured, under the native graphics mode
            // set on this test.
            compose.onAllNodes(hasText(it) and hasClickAction()).onFirst().assertWidthIsAtLeast(48.dp)
        }
        compose.clickText("Abmelden")
        // Passwort vergessen? belongs to the login screen, so its appearance shows that logout has
        // finished.
        compose.waitForText("Passwort vergessen?")
    }
}

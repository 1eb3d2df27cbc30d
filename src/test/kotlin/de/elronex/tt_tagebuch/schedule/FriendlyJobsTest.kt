/*
 * Runs each friendly-match job end to end through MainActivity, from the list to availability,
 * create/edit, delete and result entry. Each test first builds its preconditions over HTTP on a
 * fresh club from newScheduleClub and only then logs in and opens the friendlies tab through
 * openFriendlies. It then acts through the Compose UI with the shared tap/wait helpers and finally
 * reads the stored friendlies back over HTTP with friendlies. This checks what the app actually
 * saved, not just what it shows. The private helpers find fields inside dialogs, by label or by
 * set number and game row, and click rows that may first need scrolling.
 */
package de.elronex.tt_tagebuch.schedule

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport
import de.elronex.tt_tagebuch.ShellTestSupport.openTab
import de.elronex.tt_tagebuch.app.MainActivity
import java.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** One test per friendly-match job (list, availability, create/edit, delete, result), through MainActivity. */
@RunWith(AndroidJUnit4::class)
class FriendlyJobsTest {
    /**
     * MainActivity is launched fresh for each test, and compose is the receiver for every helper
     * extension used below.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Dates are relative to today, so the friendlies stay in the future and are not locked as past
     * ones; the shared one at day 20 falls between soon and later.
     */
    private val soon = LocalDate.now().plusDays(10).toString()
    private val later = LocalDate.now().plusDays(40).toString()

    /** Opens the club and its friendlies once the preconditions are set up over HTTP: the club's socket events
     *  of that setup then can't refresh the schedule in another view mode while the tab loads. */
    private fun openFriendlies(c: ScheduleClub) {
        // enterClub logs in through the UI and waits for the main tabs, so the tab is opened only
        // once the club's screen exists.
        compose.enterClub(c)
        compose.openTab("Freundschaftsspiele")
    }

    /**
     * Matches editable nodes inside a dialog whose text contains the label; index picks among
     * several fields with the same label.
     */
    private fun dialogField(label: String, index: Int = 0) =
        compose.onAllNodes(hasSetTextAction() and hasText(label, substring = true) and hasAnyAncestor(isDialog()))[index]

    /**
     * Reads the club's friendlies from the server and turns the JSONArray into a list, so
     * assertions check stored data rather than the screen.
     */
    private fun friendlies(c: ScheduleClub): List<JSONObject> =
        c.array("/api/friendly-matches/${c.id}").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    /**
     * Splits each name at its first space, so "Max Muster" gives firstName "Max" and lastName
     * "Muster"; a name without a space puts the whole name into both.
     */
    private fun manual(vararg names: String) = JSONArray(names.map { n ->
        JSONObject().put("type", "manual").put("firstName", n.substringBefore(' ')).put("lastName", n.substringAfter(' '))
    })

    @Test
    fun ownAndSharedFriendliesAreMergedByDate() {
        val c = newScheduleClub()
        // The later friendly is created first, so a date order on screen cannot come from creation
        // order.
        c.friendly(later, "Spätes Heim", "Später Gast")
        c.friendly(soon, "Frühes Heim", "Früher Gast")
        // A second club invites ours; accepting makes a friendly both clubs share.
        val otherEmail = ShellTestSupport.registeredUser()
        val otherToken = ShellTestSupport.apiLogin(otherEmail)
        val otherId = ShellTestSupport.apiCreateClub(otherToken, otherEmail, ShellTestSupport.uniqueName("TSV"))
        // The other club sends the invitation with its own token, for a date at day 20 between the
        // two own friendlies.
        val invitation = JSONObject(ShellTestSupport.http("POST", "/api/friendly-match-invitations/$otherId",
            JSONObject().put("toClubId", c.id).put("date", LocalDate.now().plusDays(20).toString()).put("matchName", "Pokal"), otherToken, otherEmail).second)
        // Accepting as our club turns the invitation into a friendly both clubs see.
        c.json("POST", "/api/friendly-match-invitations/${c.id}/${invitation.getInt("id")}/accept")

        openFriendlies(c)
        compose.waitText("Spätes Heim : Später Gast")
        // Each row is scrolled to in turn; the next one by date stands below it.
        val top = { m: SemanticsMatcher -> compose.onAllNodes(m, useUnmergedTree = true).onFirst().fetchSemanticsNode().boundsInRoot.top }
        val early = hasText("Frühes Heim : Früher Gast")
        // The shared row is recognised by our club's name after the separator, since the row text
        // does not start with it.
        val shared = hasText(" : ${c.name}", substring = true)
        val late = hasText("Spätes Heim : Später Gast")
        // Checks early above shared, then shared above late; each pair is brought into view by
        // scrolling to the upper row before the tops are compared.
        listOf(early to shared, shared to late).forEach { (a, b) ->
            compose.waitFor(a)
            compose.scrolledTo(a)
            compose.waitFor(b)
            assertTrue(top(a) < top(b))
        }
    }

    @Test
    fun availabilityIsSavedToTheFriendlyAndKeepsHiddenMembers() {
        val c = newScheduleClub()
        val anna = c.member("Anna", "Alpha")
        val bert = c.member("Bert", "Beta")
        val gone = c.member("Gerd", "Gone", active = false)
        val match = c.friendly(soon, c.name, "TSV Gast")
        // The inactive member is marked ready over HTTP before the UI opens, so the dialog starts
        // with an id it will not list.
        c.http("PATCH", "/api/friendly-matches/${c.id}/${match.getInt("id")}/players", JSONObject().put("clubId", c.id).put("playersReady", JSONArray(listOf(gone))))

        openFriendlies(c)
        compose.tap("${c.name} : TSV Gast", inList = true)
        compose.tap("Aufstellung / Spieler", inDialog = true)
        compose.waitText("Anna Alpha")
        // Inactive members are not offered in the availability list.
        assertFalse(compose.shown("Gerd Gone"))
        // Marks Anna and Bert as ready and Bert also as planned, through the row controls' content
        // descriptions.
        compose.onNode(hasContentDescription("Bereit Anna Alpha")).performClickSafe()
        compose.onNode(hasContentDescription("Bereit Bert Beta")).performClickSafe()
        compose.onNode(hasContentDescription("Eingeplant Bert Beta")).performClickSafe()
        compose.tap("Speichern", inDialog = true)
        compose.waitGone(hasText("Anna Alpha"))
        val saved = friendlies(c).first { it.getInt("id") == match.getInt("id") }
        // The hidden member's id must survive the save next to the two new ones, so the dialog
        // merges with ids it did not show instead of replacing them.
        assertEquals(setOf(gone, anna, bert), saved.getJSONArray("playersReady").let { a -> (0 until a.length()).map { a.getInt(it) }.toSet() })
        assertEquals(listOf(bert), saved.getJSONArray("playersPlanned").let { a -> (0 until a.length()).map { a.getInt(it) } })
    }

    @Test
    fun createAndEditAFriendly() {
        val c = newScheduleClub()
        c.member("Anna", "Alpha")
        openFriendlies(c)
        compose.tap("Neu", inList = true)
        compose.waitText("Freundschaftsspiel anlegen")
        // Without a guest team the form refuses to save.
        compose.tap("Freundschaftsspiel anlegen", inDialog = true)
        compose.waitText("Datum, Heimteam und Gastteam sind Pflichtfelder.")
        dialogField("Gastteam").performTextInput("TSV B")
        dialogField("Uhrzeit").performTextInput("19:00")
        // Opens the member picker; Anna is then chosen from the popup it shows.
        compose.onAllNodes(hasText("Mitglied hinzufügen") and hasAnyAncestor(isDialog())).onFirst().performClickSafe()
        compose.tap("Anna Alpha", inPopup = true)
        compose.waitFor(hasText("Anna Alpha") and hasAnyAncestor(isDialog()))
        dialogField("Manueller Name").performTextInput("Max Muster")
        // The "+" button adds the typed manual name as a participant.
        compose.onAllNodes(hasText("+") and hasAnyAncestor(isDialog())).onFirst().performClickSafe()
        // Waits for "Max Muster" as non-editable text, that is, as an added entry rather than the
        // field's own input.
        compose.waitFor(hasText("Max Muster") and !hasSetTextAction())
        compose.tap("Freundschaftsspiel anlegen", inDialog = true)
        compose.waitText("${c.name} : TSV B")
        val created = friendlies(c).single()
        assertEquals("19:00", created.getString("time"))
        // Two home participants: the picked member and the manual name.
        assertEquals(2, created.getJSONArray("homeParticipants").length())

        compose.tap("${c.name} : TSV B", inList = true)
        // The edit form must reload both participants before the guest team is replaced.
        compose.tap("Bearbeiten", inDialog = true)
        compose.waitText("Freundschaftsspiel bearbeiten")
        compose.waitText("Anna Alpha")
        compose.waitText("Max Muster")
        dialogField("Gastteam").performTextReplacement("TSV C")
        compose.tap("Speichern", inDialog = true)
        compose.waitText("${c.name} : TSV C")
        assertEquals("TSV C", friendlies(c).single().getJSONObject("guestTeam").getString("name"))
    }

    @Test
    fun deleteAFriendly() {
        val c = newScheduleClub()
        c.friendly(soon, c.name, "Weg damit")
        c.friendly(later, c.name, "Bleibt")
        openFriendlies(c)
        compose.tap("${c.name} : Weg damit", inList = true)
        compose.tap("Bearbeiten", inDialog = true)
        // Deleting is reached through the edit form of the friendly.
        compose.tap("Löschen", inDialog = true)
        compose.waitGone(hasText("${c.name} : Weg damit"))
        compose.waitText("${c.name} : Bleibt")
        // On the server only the second friendly remains.
        assertEquals(listOf("Bleibt"), friendlies(c).map { it.getJSONObject("guestTeam").getString("name") })
    }

    @Test
    fun enterAFriendlyResult() {
        val c = newScheduleClub()
        val anna = c.member("Anna", "Ahorn")
        // Home side is the member Anna followed by three manual players, four in all against four
        // manual guests.
        val home = JSONArray().put(JSONObject().put("type", "member").put("memberId", anna))
        manual("Bert B", "Carl C", "Dora D").let { m -> (0 until m.length()).forEach { home.put(m.get(it)) } }
        // The extra block adds both participant lists to the create request body.
        val match = c.friendly(soon, c.name, "TSV Gast") {
            put("homeParticipants", home)
            put("guestParticipants", manual("Emil E", "Fritz F", "Gina G", "Hans H"))
        }
        openFriendlies(c)
        compose.tap("${c.name} : TSV Gast", inList = true)
        compose.tap("Ergebnis eintragen", inDialog = true)
        // A fresh result dialog starts at 0 : 0.
        compose.waitText("Spielergebnis: 0 : 0")
        // The rows name the club member once the member list has arrived.
        compose.waitText("Anna Ahorn")
        // Braunschweiger with 4 : 4 players starts with double 1 (d-1): short form "5" = 11:5 for home.
        (1..3).forEach { setField(it, 0).performTextInput("5") }
        compose.waitText("Spielergebnis: 1 : 0")
        // An impossible set of the next game blocks the save with a note.
        setField(1, 1).performTextInput("11:10")
        compose.tap("Beenden & speichern", inDialog = true)
        compose.waitText("Bitte gültige Sätze eingeben.")
        // "-7" is the short form of a lost set, 7:11, which is accepted.
        setField(1, 1).performTextReplacement("-7")
        compose.tap("Beenden & speichern", inDialog = true)
        compose.waitGone(hasText("Spielbericht erfassen"))
        // The list row then shows the final score.
        compose.waitText("1:0")
        val saved = friendlies(c).first { it.getInt("id") == match.getInt("id") }
        assertTrue(saved.getBoolean("isCompleted"))
        assertEquals(1, saved.getInt("homeMatchPoints"))
        assertEquals(0, saved.getInt("guestMatchPoints"))
        val rows = saved.getJSONArray("resultDetails")
        assertEquals("d-1", rows.getJSONObject(0).getString("id"))
        assertEquals("Anna Ahorn / Bert B", rows.getJSONObject(0).getString("homeName"))
        // The stored sets keep five slots, with the unplayed ones empty.
        assertEquals(listOf("11:5", "11:5", "11:5", "", ""), rows.getJSONObject(0).getJSONArray("sets").let { a -> (0 until a.length()).map { a.getString(it) } })
        // The second game is stored with its one set and, being undecided, adds no point for the
        // guests.
        assertEquals("7:11", rows.getJSONObject(1).getJSONArray("sets").getString(0))
    }

    /**
     * Clicks through the semantics action after trying to scroll to the node; the scroll is
     * wrapped because it fails when the node has no scrollable parent.
     */
    private fun SemanticsNodeInteraction.performClickSafe() {
        runCatching { performScrollTo() } // a row further down in a dialog
        performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** The text field of set [set] (1..5) in game [row] (0-based) of the result dialog. */
    private fun setField(set: Int, row: Int) =
        compose.onAllNodes(hasSetTextAction() and hasText("$set") and hasAnyAncestor(isDialog()))[row]
}

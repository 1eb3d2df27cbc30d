/*
 * Tests each diary job end to end through MainActivity against a DiaryStub backend, with native
 * graphics on a tall screen so more of the day view fits. Each test seeds data with setup and
 * direct stub calls, logs in through the UI, opens a day and acts on it through small helpers. All
 * waiting goes through waitOrDump, which polls with an idle step between checks and turns a
 * timeout into an AssertionError carrying a screen dump. The day view is a lazy list, so the
 * *InDay helpers first scroll the first scrollable container to the target node before reading or
 * tapping it. Results are checked on screen and, where the UI does not show them, by reading the
 * stub's data back.
 */
package de.elronex.tt_tagebuch.diary

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport
import de.elronex.tt_tagebuch.ShellTestSupport.loginThroughUi
import de.elronex.tt_tagebuch.ShellTestSupport.screen
import de.elronex.tt_tagebuch.ShellTestSupport.waitForSocketJoin
import de.elronex.tt_tagebuch.app.MainActivity
import de.elronex.tt_tagebuch.members.pickImage
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** One test per diary job, driven through MainActivity against the stub backend. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h1400dp")
class DiaryJobsTest {
    /**
     * Launches MainActivity for each test; every helper below uses this rule to find and act on
     * nodes.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A per-instance suffix in base 36 that keeps tag names created in these tests distinct from
     * each other.
     */
    private val run = System.nanoTime().toString(36)
    /**
     * The list's date format; for example 2025-03-04 is shown as 04.03.2025.
     */
    private val de = DateTimeFormatter.ofPattern("dd.MM.yyyy")

    // ----- driving helpers ---------------------------------------------------------------------------

    private fun waitFor(m: SemanticsMatcher, timeout: Long = 10_000) = waitOrDump(m.description, timeout) {
        // Matches in either tree count, because a text can be merged into a parent node or exist
        // only as a child in the unmerged tree.
        compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() ||
            compose.onAllNodes(m, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Wraps waitUntil so that a timeout reports what was awaited, plus the current screen, instead
     * of a bare timeout.
     */
    private fun waitOrDump(what: String, timeout: Long = 10_000, condition: () -> Boolean) = try {
        // waitForIdle lets the main looper run between the checks.
        compose.waitUntil(timeout) { compose.waitForIdle(); condition() }
    } catch (e: ComposeTimeoutException) {
        // The ComposeTimeoutException is kept as the cause.
        throw AssertionError("$what: not reached. Screen:\n${compose.screen()}", e)
    }

    /**
     * Checks only the unmerged tree, so a text counts as gone only when no child node carries it;
     * the default wait is 20 seconds, longer than for appearing texts.
     */
    private fun waitGone(m: SemanticsMatcher, timeout: Long = 20_000) =
        waitOrDump("gone: " + m.description, timeout) { compose.onAllNodes(m, useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }

    private fun waitText(t: String, substring: Boolean = false) = waitFor(hasText(t, substring = substring))

    private fun scrollTo(m: SemanticsMatcher) {
        // performScrollToNode fails when the node is not in the list yet or no scrollable
        // container exists; seeInDay catches that, the other callers do not.
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(m)
    }

    /**
     * The dialog and popup restrictions tell apart equal labels, such as a Löschen button on the
     * day and one in the confirmation dialog.
     */
    private fun tap(t: String, substring: Boolean = false, inDialog: Boolean = false, inPopup: Boolean = false) {
        var m = hasText(t, substring = substring)
        if (inDialog) m = m and hasAnyAncestor(isDialog())
        if (inPopup) m = m and hasAnyAncestor(isPopup())
        waitFor(m)
        // Clicks the first match when several nodes carry the text, then waits for the UI to
        // settle.
        compose.onAllNodes(m).onFirst().performClick()
        compose.waitForIdle()
    }

    private fun type(label: String, text: String, replace: Boolean = false, inDialog: Boolean = false) {
        // Text fields are found by a substring of their label, which is part of the field's text.
        var m = hasSetTextAction() and hasText(label, substring = true)
        if (inDialog) m = m and hasAnyAncestor(isDialog())
        waitFor(m)
        val node = compose.onAllNodes(m).onFirst()
        // Replacement overwrites the current value; input adds to what the field already holds.
        if (replace) node.performTextReplacement(text) else node.performTextInput(text)
    }

    /** Scrolls the open training day to a section text and taps it. */
    private fun tapInDay(t: String, substring: Boolean = false) {
        scrollTo(hasText(t, substring = substring))
        tap(t, substring)
    }

    /**
     * Taps the last of several equal texts, for sections whose button label appears more than once
     * in the day.
     */
    private fun tapLastInDay(t: String) {
        scrollTo(hasText(t))
        compose.onAllNodes(hasText(t)).onLast().performClick()
        compose.waitForIdle()
    }

    private fun typeInDay(label: String, text: String) {
        scrollTo(hasSetTextAction() and hasText(label, substring = true))
        type(label, text)
    }

    private fun seeInDay(t: String, substring: Boolean = false) = seeInDay(hasText(t, substring = substring))

    /**
     * Retries until a scroll to the node succeeds and the node is present; runCatching keeps a
     * failed scroll, while the node is not loaded yet, from ending the wait early.
     */
    private fun seeInDay(m: SemanticsMatcher) = waitOrDump(m.description) {
        runCatching { scrollTo(m) }.isSuccess && (
            compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() ||
                compose.onAllNodes(m, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
            )
    }

    /** Logs in through the UI and opens the club: the Diary tab is the first tab. */
    private fun openDiary(stub: DiaryStub, clubName: String) {
        // Only the login's email and password are passed; the club is then chosen by name.
        compose.loginThroughUi(stub.email, stub.password)
        // The name itself, not the card's centre (where the "Zugriff anfragen" button sits).
        waitText(clubName)
        compose.onAllNodes(hasText(clubName), useUnmergedTree = true).onFirst().performClick()
        waitText("Eintrag anlegen")
    }

    /**
     * Creates a fresh user with a uniquely named club, plus members from first-name/last-name
     * pairs, and returns the member ids in the order given.
     */
    private fun setup(vararg members: Pair<String, String>): Triple<DiaryStub, String, List<Int>> {
        val club = ShellTestSupport.uniqueName("Diary")
        val stub = DiaryStub(ShellTestSupport.uniqueEmail("diary")).userWithClub(club)
        val ids = members.map { (f, l) -> stub.member(f, l) }
        return Triple(stub, club, ids)
    }

    private fun openDay(date: String) {
        // Turns an ISO date into the list label, for example 2025-03-04 into 04.03.2025, then
        // waits for the day view's training time line.
        tap(LocalDate.parse(date).format(de))
        waitText("Trainingszeit", substring = true)
    }

    // ----- jobs ----------------------------------------------------------------------------------------

    @Test
    fun diaryListShowsDaysWithTimesAndTags() {
        val (stub, club, _) = setup()
        openDiary(stub, club)
        waitText("Noch keine Tagebucheinträge")
        // The returned id of the day is needed to link a tag to it.
        val d1 = stub.date("2025-03-04", "18:00", "20:00")
        stub.date("2025-03-11", "17:30", "19:00")
        val tag = stub.obj("POST", "/api/tags", JSONObject().put("name", "Kondition $run")).getInt("id")
        stub.call("POST", "/api/diary/tag/${stub.clubId}/add-tag", JSONObject().put("diaryDateId", d1).put("tagId", tag))
        // The days and the tag were created after the list had loaded, so it has to be reloaded to
        // show them.
        tap("Aktualisieren")
        waitText("04.03.2025")
        waitText("18:00–20:00")
        waitText("11.03.2025")
        waitText("17:30–19:00")
        waitText("Kondition $run")
    }

    @Test
    fun createTrainingDayOpensTheNewDay() {
        val (stub, club, _) = setup()
        stub.date("2025-03-11")
        openDiary(stub, club)
        tap("Eintrag anlegen")
        tap("Datum:", substring = true)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Months count from zero here, so 2 means March and the new day is 4 March 2025.
        picker.updateDate(2025, 2, 4)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the main looper so the dialog's date callback reaches the form before the times are
        // typed.
        shadowOf(Looper.getMainLooper()).idle()
        // The start is typed as just "18" and the first end, 17:00, is earlier, so creation is
        // refused; once the end is 20:00, the day shows 18:00–20:00.
        type("Trainingsbeginn", "18")
        type("Trainingsende", "17:00")
        tap("Termin anlegen")
        waitText("Das Trainingsende muss nach dem Trainingsbeginn liegen.")
        type("Trainingsende", "20:00", replace = true)
        tap("Termin anlegen")
        waitText("Trainingszeit: 18:00–20:00")
        waitText("04.03.2025")
        // Back in the list, both the seeded day and the new one are expected.
        tap("←")
        waitText("11.03.2025")
        waitText("04.03.2025")
    }

    @Test
    fun quickCreateTakesTheNextFreeTrainingDay() {
        val (stub, club, _) = setup()
        openDiary(stub, club)
        tap("Schnell anlegen")
        // With no training times there is nothing to propose, so the test waits for the toast,
        // idling the main looper on each check so it can be shown.
        compose.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idle()
            ShadowToast.getTextOfLatestToast() == "Kein freier Trainingstermin gefunden."
        }
        val group = stub.obj("POST", "/api/training-groups/${stub.clubId}", JSONObject().put("name", "Jugend")).getInt("id")
        val today = LocalDate.now()
        stub.call(
            "POST", "/api/training-times/${stub.clubId}",
            JSONObject().put("trainingGroupId", group).put("weekday", today.dayOfWeek.value % 7).put("startTime", "17:00").put("endTime", "18:30"),
        )
        tap("Schnell anlegen")
        waitText("Trainingszeit: 17:00–18:30")
        waitText(today.format(de))
        tap("←")
        // Today now already has a day, so the next quick create is expected one week later.
        tap("Schnell anlegen")
        waitText(today.plusWeeks(1).format(de))
    }

    @Test
    fun openTrainingDayLoadsItsParticipants() {
        val (stub, club, ids) = setup("Max" to "Muster", "Erika" to "Beispiel")
        val d = stub.date("2025-03-04")
        stub.date("2025-03-11")
        stub.call("POST", "/api/participants/add", JSONObject().put("diaryDateId", d).put("memberId", ids[0]))
        openDiary(stub, club)
        openDay("2025-03-04")
        // Max is present and Erika is only listed, giving 1 of 2.
        seeInDay("Teilnehmer (1 / 2)")
        seeInDay("Max Muster")
        seeInDay("Erika Beispiel")
    }

    @Test
    fun editTimesAndBillingFlag() {
        val (stub, club, _) = setup()
        stub.date("2025-03-04")
        openDiary(stub, club)
        openDay("2025-03-04")
        tap("Trainingszeiten bearbeiten")
        type("Trainingsbeginn", "19:00", replace = true)
        type("Trainingsende", "18:00", replace = true)
        tap("Zeiten aktualisieren")
        waitText("Das Trainingsende muss nach dem Trainingsbeginn liegen.")
        tap("Trainingszeiten bearbeiten")
        type("Trainingsbeginn", "17:00", replace = true)
        type("Trainingsende", "19:00", replace = true)
        // The only toggle inside the edit dialog is expected to be the billing flag; after saving,
        // the day shows "Nicht abrechnen".
        compose.onNode(isToggleable() and hasAnyAncestor(isDialog())).performClick()
        tap("Zeiten aktualisieren")
        waitText("Trainingszeit: 17:00–19:00")
        waitText("Nicht abrechnen")
    }

    @Test
    fun deleteDayShowsTheServersRefusalAndDeletesAnEmptyDay() {
        val (stub, club, ids) = setup("Max" to "Muster")
        val busy = stub.date("2025-03-04")
        stub.date("2025-03-11")
        // A day with a participant, whose deletion the server refuses; the day on 11 March stays
        // empty and can be deleted.
        stub.call("POST", "/api/participants/add", JSONObject().put("diaryDateId", busy).put("memberId", ids[0]))
        openDiary(stub, club)
        openDay("2025-03-04")
        tap("Termin löschen")
        tap("Löschen", inDialog = true)
        waitText("Termin kann nicht gelöscht werden", substring = true)
        tap("←")
        openDay("2025-03-11")
        tap("Termin löschen")
        tap("Löschen", inDialog = true)
        // Polls the stub until the day is gone on the server before reloading the list.
        compose.waitUntil(10_000) { !stub.arr("/api/diary/${stub.clubId}").toString().contains("2025-03-11") }
        // A list reload that started before the delete can land after it (seen in about 1 of 5 runs); refresh once.
        tap("Aktualisieren")
        waitText("04.03.2025")
        waitGone(hasText("11.03.2025"))
    }

    @Test
    fun dayNotesAddAndDelete() {
        val (stub, club, _) = setup()
        stub.date("2025-03-04")
        openDiary(stub, club)
        openDay("2025-03-04")
        typeInDay("Neue Notiz", "Halle war kalt")
        tapInDay("Notiz hinzufügen")
        seeInDay("• Halle war kalt")
        typeInDay("Neue Notiz", "Netze fehlen")
        tapInDay("Notiz hinzufügen")
        seeInDay("• Netze fehlen")
        // The first Löschen in the day belongs to the first note, so only "Halle war kalt" must
        // go.
        tapInDay("Löschen")
        waitGone(hasText("• Halle war kalt"))
        seeInDay("• Netze fehlen")
    }

    @Test
    fun dayTagsCreateLinkAndRemove() {
        val (stub, club, _) = setup()
        stub.date("2025-03-04")
        openDiary(stub, club)
        openDay("2025-03-04")
        typeInDay("Neuer Tag", "Fitness$run")
        tapInDay("Tag hinzufügen")
        seeInDay("#Fitness$run")
        typeInDay("Neuer Tag", "Technik$run")
        tapInDay("Tag hinzufügen")
        seeInDay("#Technik$run")
        // The first Entfernen removes the first tag and leaves the second.
        tapInDay("Entfernen")
        waitGone(hasText("#Fitness$run"))
        seeInDay("#Technik$run")
    }

    @Test
    fun attendanceToggleStatusAndGroup() {
        val (stub, club, ids) = setup("Max" to "Muster", "Erika" to "Beispiel")
        val d = stub.date("2025-03-04")
        // A group on that day with no lead, so the member menu can offer it.
        stub.call("POST", "/api/group", JSONObject().put("clubId", stub.clubId).put("diaryDateId", d).put("name", "Gruppe A").put("lead", JSONObject.NULL))
        openDiary(stub, club)
        openDay("2025-03-04")
        seeInDay("Teilnehmer (0 / 2)")
        tapInDay("Max Muster")
        seeInDay("Teilnehmer (1 / 2)")
        tapInDay("Erika Beispiel")
        seeInDay("Teilnehmer (2 / 2)")
        // The ⋮ prefix marks the member's menu button, not the attendance tap target.
        tapInDay("⋮ Erika Beispiel")
        tap("Status: Entschuldigt", inPopup = true)
        seeInDay("Entschuldigt")
        // An excused member is not counted as present, so the count drops back to 1 of 2.
        seeInDay("Teilnehmer (1 / 2)")
        tapInDay("⋮ Max Muster")
        tap("Gruppe: Gruppe A", inPopup = true)
        // The group choice is checked in the stub's participant data, polled for up to 20 seconds.
        compose.waitUntil(20_000) { participantGroup(stub, d, ids[0]) != null }
        tapInDay("⋮ Max Muster")
        tap("Keine Gruppe", inPopup = true)
        // A cleared group reaches the server as an explicit null.
        compose.waitUntil(20_000) { participantGroup(stub, d, ids[0]) == null }
    }

    /**
     * Reads the participant rows of a day and returns the member's groupId, or null when the field
     * is null; first throws if the member has no row.
     */
    private fun participantGroup(stub: DiaryStub, dateId: Int, memberId: Int): Int? {
        val rows = stub.arr("/api/participants/$dateId")
        val row = (0 until rows.length()).map { rows.getJSONObject(it) }.first { it.getInt("memberId") == memberId }
        return if (row.isNull("groupId")) null else row.getInt("groupId")
    }

    @Test
    fun quickAddTrialMemberIsPresent() {
        val (stub, club, _) = setup("Max" to "Muster")
        stub.date("2025-03-04")
        openDiary(stub, club)
        openDay("2025-03-04")
        tapInDay("+ Schnell hinzufügen")
        type("Vorname", "Lea", inDialog = true)
        tap("Speichern", inDialog = true)
        // A first name alone is refused by the dialog.
        waitText("Vorname und Nachname sind erforderlich.")
        type("Nachname", "Probe", inDialog = true)
        tap("Speichern", inDialog = true)
        seeInDay("Lea Probe")
        // The trial member counts as a participant, so one of the two listed members is present.
        seeInDay("Teilnehmer (1 / 2)")
    }

    @Test
    fun memberSheetNotesTagsStatsAndForm() {
        val (stub, club, ids) = setup("Max" to "Muster")
        // Max took part in a plan activity on an earlier day: that is what the exercise statistics count.
        val earlier = stub.date("2025-02-25")
        // The participant row's id, not the member id, is what gets linked to the plan activity
        // below.
        val row = stub.obj("POST", "/api/participants/add", JSONObject().put("diaryDateId", earlier).put("memberId", ids[0])).getInt("id")
        val act = stub.obj(
            "POST", "/api/diary-date-activities/${stub.clubId}",
            JSONObject().put("diaryDateId", earlier).put("activity", "Balleimer").put("isTimeblock", false).put("duration", JSONObject.NULL),
        ).getInt("id")
        // Links that participant to the activity, which the member's exercise statistics then
        // count once for the earlier day.
        stub.call("POST", "/api/diary-member-activities/${stub.clubId}/$act", JSONObject().put("participantIds", JSONArray().put(row)))
        stub.date("2025-03-04")
        openDiary(stub, club)
        openDay("2025-03-04")
        tapInDay("⋮ Max Muster")
        tap("Notizen & Statistik", inPopup = true)
        type("Neue Notiz", "Rückhand üben", inDialog = true)
        tap("Notiz speichern")
        waitText("• Rückhand üben")
        type("Neue Notiz", "Beinarbeit", inDialog = true)
        tap("Notiz speichern")
        waitText("• Beinarbeit")
        tap("Löschen", inDialog = true)
        waitGone(hasText("• Rückhand üben"))
        type("Neuer Tag", "Konzentriert$run", inDialog = true)
        tap("Tag anlegen")
        waitText("#Konzentriert$run")
        // The statistics load more slowly than the notes and tags, hence the 20-second wait.
        waitFor(hasText("Balleimer: 1"), 20_000)
        waitText("25.02.2025")
        tap("Foto wählen")
        pickImage(compose.activity, "sheet.jpg")
        // Max is the only member, so the first row is his; the upload is confirmed when the server
        // reports an image for him.
        compose.waitUntil(10_000) { stub.arr("/api/clubmembers/get/${stub.clubId}/true").getJSONObject(0).getBoolean("hasImage") }
        tap("Mitgliedsformular übergeben")
        waitText("Mitgliedsformular als übergeben markiert")
    }

    @Test
    fun freeformActivitiesAddAndList() {
        val (stub, club, _) = setup()
        stub.date("2025-03-04")
        openDiary(stub, club)
        openDay("2025-03-04")
        // A new day starts with no freeform activities.
        seeInDay("Noch keine freien Aktivitäten erfasst.")
        typeInDay("Aktivität", "Koordinationsleiter")
        tapLastInDay("Aktivität hinzufügen") // the first one is the training plan's
        seeInDay("• Koordinationsleiter")
        typeInDay("Aktivität", "Rundlauf")
        tapLastInDay("Aktivität hinzufügen")
        seeInDay("• Rundlauf")
        seeInDay("• Koordinationsleiter")
    }

    @Test
    fun accidentsReportAndList() {
        val (stub, club, ids) = setup("Max" to "Muster", "Erika" to "Beispiel")
        val d = stub.date("2025-03-04")
        stub.call("POST", "/api/accident", JSONObject().put("clubId", stub.clubId).put("memberId", ids[1]).put("diaryDateId", d).put("description", "Prellung"))
        openDiary(stub, club)
        openDay("2025-03-04")
        // The accidents load last and clear the section's message: wait for them before the first tap.
        seeInDay("• Erika Beispiel: Prellung")
        tapInDay("Absenden")
        // Submitting with neither member nor description shows the validation message.
        seeInDay("Bitte auswählen: Mitglied / Unfall")
        tapInDay("Mitglied: Bitte auswählen")
        tap("Max Muster", inPopup = true)
        typeInDay("Beschreibung des Unfalls", "Knöchel umgeknickt")
        tapInDay("Absenden")
        seeInDay("• Max Muster: Knöchel umgeknickt")
        tapInDay("Mitglied: Max Muster")
        tap("Erika Beispiel", inPopup = true)
        typeInDay("Beschreibung des Unfalls", "Nasenbluten")
        tapInDay("Absenden")
        seeInDay("• Erika Beispiel: Nasenbluten")
    }

    @Test
    fun groupPhotosUploadAndDelete() {
        val (stub, club, _) = setup()
        stub.date("2025-03-04")
        openDiary(stub, club)
        openDay("2025-03-04")
        // Four bytes are enough for this upload to be accepted.
        val image = File.createTempFile("group", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        typeInDay("Titel", "Sommerfest")
        tapInDay("Gruppenfoto hochladen")
        val activity = shadowOf(compose.activity)
        // The upload asks for a file through a GET_CONTENT activity for result; the test answers
        // it with the temp file's URI.
        val request = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        // The photo's card, not the title field.
        seeInDay(hasText("Sommerfest") and !hasSetTextAction())
        // Exactly one photo must be stored on the server after the upload.
        assertEquals(1, stub.obj("GET", "/api/member-group-photos/${stub.clubId}").getJSONArray("photos").length())
        tapInDay("Löschen")
        waitGone(hasText("Sommerfest"))

        // An empty file is refused by the server, and its reason shows.
        tapInDay("Gruppenfoto hochladen")
        val again = activity.nextStartedActivityForResult
        // createTempFile makes a zero-length file, which the server rejects with the message
        // shown.
        activity.receiveResult(again.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File.createTempFile("empty", ".jpg"))))
        seeInDay("Kein Bild übermittelt.")
    }

    @Test
    @Config(shadows = [PdfDocumentShadow::class])
    fun trainingDayPdfIsShared() {
        val (stub, club, ids) = setup("Max" to "Muster")
        val d = stub.date("2025-03-04")
        stub.call("POST", "/api/participants/add", JSONObject().put("diaryDateId", d).put("memberId", ids[0]))
        openDiary(stub, club)
        openDay("2025-03-04")
        tap("Teilnehmerübersicht als PDF")
        val app = shadowOf(compose.activity.application)
        var chooser: Intent? = null
        waitOrDump("chooser") {
            // The chooser can be recorded on the application or on the activity, so both shadows
            // are checked on each poll.
            chooser = app.nextStartedActivity ?: shadowOf(compose.activity).nextStartedActivity
            chooser != null
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        @Suppress("DEPRECATION")
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        // The PDF is written to the cache directory under a name carrying the day's id.
        assertTrue(File(compose.activity.cacheDir, "trainingstag-$d.pdf").exists())
    }

    @Test
    fun openDayRefreshesOnSocketEvents() {
        val (stub, club, ids) = setup("Max" to "Muster", "Erika" to "Beispiel")
        val d = stub.date("2025-03-04")
        openDiary(stub, club)
        openDay("2025-03-04")
        seeInDay("Teilnehmer (0 / 2)")
        // The changes below are made on the stub only after the app has joined the club's socket
        // room, so the open day can pick them up from socket events.
        compose.waitForSocketJoin(stub.clubId)
        // Another device marks Max present and adds a note.
        stub.call("POST", "/api/participants/add", JSONObject().put("diaryDateId", d).put("memberId", ids[0]))
        stub.call("POST", "/api/diary/note", JSONObject().put("diaryDateId", d).put("content", "Von Gerät B"))
        // Both changes must show without any manual reload.
        seeInDay("Teilnehmer (1 / 2)")
        seeInDay("• Von Gerät B")
    }
}

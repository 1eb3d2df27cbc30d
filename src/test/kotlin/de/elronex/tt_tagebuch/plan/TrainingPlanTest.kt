/*
 * End-to-end tests of the training plan on a training day. Each test starts from a fresh PlanDay
 * seeded over HTTP and opens it through the real login and diary screens. Dialogs and row buttons
 * are driven through the plan helpers, and each step waits for the row text the screen renders,
 * such as position, name, duration or group. Where the UI alone cannot prove a result, the test
 * reads the plan, groups or participant links back from the server. The tall screen qualifier
 * keeps more of the plan composed at once, and native graphics mode makes Robolectric render with
 * real graphics.
 */
package de.elronex.tt_tagebuch.plan

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.app.MainActivity
import org.json.JSONObject
import android.content.Intent
import de.elronex.tt_tagebuch.PdfDocumentShadow
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The training plan of an open training day, one test per job, driven from MainActivity. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w480dp-h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrainingPlanTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun planActivitiesAreAddedEditedMovedAssignedAndDeleted() {
        val day = PlanDay()
        day.group("Gruppe A")
        compose.openPlan(day)
        compose.clickInToolbar("Aktivität hinzufügen")
        // Saving the empty dialog first checks the local validation message before any entry is
        // typed.
        compose.clickInDialog("Speichern")
        compose.waitText("Bitte eine Aktivität eingeben.")
        compose.typeInDialog("Aktivität", "Aufschlag")
        compose.typeInDialog("Minuten", "15")
        compose.clickInDialog("Speichern")
        compose.waitText("1. Aufschlag — 15 min")
        compose.clickInToolbar("Aktivität hinzufügen")
        compose.typeInDialog("Aktivität", "Konter")
        compose.typeInDialog("Minuten", "10")
        compose.clickInDialog("Speichern")
        compose.waitText("2. Konter — 10 min")
        // Row 1 is the second item, and moving it up swaps the two items, so the moved item
        // becomes number 1.
        compose.clickInRow(1, "Hoch")
        compose.waitText("1. Konter — 10 min")
        // After the swap, row 1 holds the first item added, so its duration becomes 20 and it
        // shows as number 2.
        compose.clickInRow(1, "Bearbeiten")
        compose.typeInDialog("Minuten", "20")
        compose.clickInDialog("Speichern")
        compose.waitText("2. Aufschlag — 20 min")
        compose.clickInRow(1, "Gruppe zuordnen")
        compose.clickInDialog("Gruppe A")
        compose.clickInDialog("Speichern")
        compose.waitText("Gruppe: Gruppe A")
        compose.clickInRow(1, "Gruppe zuordnen")
        compose.clickInDialog("Keine Gruppe")
        compose.clickInDialog("Speichern")
        compose.waitNoText("Gruppe: Gruppe A")
        // The server row must hold a null group id, not the old group.
        assertTrue(day.plan().getJSONObject(1).isNull("groupId"))
        // Deleting row 0 removes the moved item and leaves the edited one, renumbered as the
        // first.
        compose.clickInRow(0, "Löschen")
        compose.waitText("1. Aufschlag — 20 min")
        assertEquals(1, day.plan().length())
    }

    @Test
    fun trainingGroupsOfTheDayAreCreatedRenamedAndDeleted() {
        val day = PlanDay()
        compose.openPlan(day)
        compose.clickInToolbar("Gruppen erstellen")
        compose.typeInDialog("Name", "Gruppe")
        compose.typeInDialog("Leitung", "Anna")
        // A count of 0 is refused locally, and only the count is retyped afterwards, so the name
        // and leader typed above are kept.
        compose.typeInDialog("Anzahl Gruppen", "0")
        compose.clickInDialog("Speichern")
        compose.waitText("Bitte einen Namen und eine Anzahl ab 1 eingeben.")
        compose.typeInDialog("Anzahl Gruppen", "3")
        compose.clickInDialog("Speichern")
        compose.waitText("Gruppe 3 (Anna)")
        compose.waitText("Gruppe 1 (Anna)")
        // planGroup:1 tags the second group, so renaming it and clearing its leader, then deleting
        // planGroup:0, leaves the renamed group and the third.
        compose.click(hasText("Bearbeiten") and hasAnyAncestor(hasTestTag("planGroup:1")))
        compose.typeInDialog("Name", "Gruppe B")
        compose.typeInDialog("Leitung", "")
        compose.clickInDialog("Speichern")
        compose.waitText("Gruppe B")
        compose.click(hasText("Gruppe löschen") and hasAnyAncestor(hasTestTag("planGroup:0")))
        compose.waitNoText("Gruppe 1 (Anna)")
        val groups = day.stub.arr("/api/group/${day.stub.clubId}/${day.dateId}")
        // The server lists the renamed group before the untouched third one and stores the cleared
        // leader as null.
        assertEquals(listOf("Gruppe B", "Gruppe 3"), (0 until groups.length()).map { groups.getJSONObject(it).getString("name") })
        assertTrue(groups.getJSONObject(0).isNull("lead"))
    }

    @Test
    fun groupActivitiesInATimeBlockAreAddedChangedAndDeleted() {
        val day = PlanDay()
        day.group("Rot")
        day.group("Blau")
        day.activity("", timeblock = true)
        compose.openPlan(day)
        compose.clickInRow(0, "Gruppenaktivität hinzufügen")
        compose.typeInDialog("Aktivität", "Topspin")
        compose.clickInDialog("Speichern")
        // Saving without a picked group shows the validation message, even though an activity was
        // typed.
        compose.waitText("Bitte eine Gruppe wählen und eine Aktivität eingeben.")
        compose.clickInDialog("Rot")
        compose.typeInDialog("Minuten", "10")
        compose.clickInDialog("Speichern")
        compose.waitText("Rot: Topspin — 10 min")
        compose.clickInRow(0, "Gruppenaktivität hinzufügen")
        compose.clickInDialog("Blau")
        compose.typeInDialog("Aktivität", "Block")
        compose.clickInDialog("Speichern")
        compose.waitText("Blau: Block")
        // nested:0:1 addresses the second group activity inside the block at plan row 0.
        compose.click(hasText("Dauer") and hasAnyAncestor(hasTestTag("nested:0:1")))
        compose.typeInDialog("Minuten", "25")
        compose.clickInDialog("Speichern")
        compose.waitText("Blau: Block — 25 min")
        // Deleting nested:0:0 removes the first group activity and leaves one in the block on the
        // server.
        compose.click(hasText("Löschen") and hasAnyAncestor(hasTestTag("nested:0:0")))
        compose.waitNoText("Rot: Topspin — 10 min")
        assertEquals(1, day.plan().getJSONObject(0).getJSONArray("groupActivities").length())
    }

    @Test
    fun participantsAreAssignedToAPlanActivityAndAGroupActivity() {
        val day = PlanDay()
        val maxId = day.stub.member("Max", "Muster")
        val leaId = day.stub.member("Lea", "Probe")
        val rot = day.group("Rot")
        // This item becomes plan row 0 and the time block becomes row 1, which the nested:1:0 tag
        // below relies on.
        val item = day.activity("Aufschlag", 15)
        val block = day.activity("", timeblock = true)
        // The group activity inside the block is created over HTTP, so the UI only assigns
        // participants to it.
        day.stub.call(
            "POST", "/api/diary-date-activities/group",
            JSONObject().put("clubId", day.stub.clubId).put("diaryDateId", day.dateId).put("groupId", rot)
                .put("activity", "Konter").put("timeblockId", block),
        )
        // Links store participant row ids, not member ids, and these are what links returns.
        val max = day.participant(maxId)
        val lea = day.participant(leaId)
        compose.openPlan(day)
        compose.clickInRow(0, "Teilnehmer")
        compose.clickInDialog("Max Muster")
        compose.clickInDialog("Lea Probe")
        compose.clickInDialog("Speichern")
        compose.waitUntil(10_000) { day.links(item) == setOf(max, lea) }
        compose.clickInRow(0, "Teilnehmer")
        // Tapping a ticked participant again unticks them, so saving removes only that link.
        compose.clickInDialog("Max Muster")
        compose.clickInDialog("Speichern")
        compose.waitUntil(10_000) { day.links(item) == setOf(lea) }
        compose.waitText("Rot: Konter")
        compose.click(hasText("Teilnehmer") and hasAnyAncestor(hasTestTag("nested:1:0")))
        compose.clickInDialog("Max Muster")
        compose.clickInDialog("Speichern")
        // The group activity id is read from the server's plan because the UI does not show it.
        val nested = day.plan().getJSONObject(1).getJSONArray("groupActivities").getJSONObject(0).getInt("id")
        compose.waitUntil(10_000) { day.links(nested) == setOf(max) }
    }

    @Test
    fun anExerciseIsDrawnSavedIntoThePlanAndViewed() {
        val day = PlanDay()
        compose.openPlan(day)
        compose.clickInToolbar("Übungszeichnung erstellen")
        compose.typeInDialog("Uebung", "Zeichnung")
        // Save starts disabled; after a zone and a target are picked, the code line appears and
        // saving works.
        compose.onAllNodes(hasText("Speichern") and hasAnyAncestor(isDialog())).onFirst().assertIsNotEnabled()
        compose.clickInDialog("US")
        compose.clickInDialog("5")
        compose.waitText("AS2 VH US -> 5")
        compose.clickInDialog("Speichern")
        compose.waitText("1. Zeichnung")
        compose.clickInRow(0, "Zeichnung ansehen")
        compose.waitText("Noch mal ansehen")
        compose.waitText("AS2 VH US -> 5")
        compose.clickInDialog("Schliessen")
        // Change the drawing of the plan item: the same predefined activity is updated.
        compose.clickInRow(0, "Zeichnen")
        compose.clickInDialog("7")
        compose.clickInDialog("Speichern")
        compose.waitNoText("Uebungszeichnung")
        compose.clickInRow(0, "Zeichnung ansehen")
        compose.waitText("AS2 VH US -> 7")
        // A single plan item shows that editing the drawing did not add a second entry.
        assertEquals(1, day.plan().length())
    }

    @Test
    fun predefinedActivitiesAreEditedAndPickedInThePlan() {
        val day = PlanDay()
        compose.openPlan(day)
        compose.clickInToolbar("Standardaktivitäten")
        compose.clickInDialog("Neu")
        compose.clickInDialog("Speichern")
        compose.waitText("Bitte einen Namen für die Aktivität angeben.")
        // Appending the day id makes the name specific to this test, and the search below looks
        // for it.
        val name = "Schupf ${day.dateId}"
        compose.typeInDialog("Name", name)
        compose.typeInDialog("Dauer (Minuten)", "12")
        compose.clickInDialog("Speichern")
        compose.waitText("$name — 12 min")
        compose.clickInDialog("$name — 12 min")
        compose.typeInDialog("Dauer (Minuten)", "8")
        compose.clickInDialog("Speichern")
        compose.waitText("$name — 8 min")
        compose.clickInDialog("Schließen")
        compose.clickInToolbar("Aktivität hinzufügen")
        // The search is typed in lower case and must still find the entry.
        compose.typeInDialog("Standardaktivität suchen", "schupf ${day.dateId}")
        // Picking the suggestion fills in the name and the edited duration, so the new row shows 8
        // minutes.
        compose.clickInDialog("» $name")
        compose.clickInDialog("Speichern")
        compose.waitText("1. $name — 8 min")
    }

    @Test
    @Config(shadows = [PdfDocumentShadow::class])
    fun theTrainingPlanIsSharedAsPdf() {
        val day = PlanDay()
        day.activity("Aufschlag", 15)
        day.activity("Konter", 10)
        compose.openPlan(day)
        compose.waitText("2. Konter — 10 min")
        compose.clickText("Trainingsplan als PDF")
        // The PDF is handed to a share chooser, and the test waits for that started intent.
        compose.waitUntil(10_000) { shadowOf(compose.activity).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        // The file is written to the cache directory under a name built from the day id and must
        // not be empty.
        assertTrue(File(compose.activity.cacheDir, "trainingsplan-${day.dateId}.pdf").length() > 0)
    }
}

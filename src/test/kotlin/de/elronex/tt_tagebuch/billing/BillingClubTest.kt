/*
 * Tests a club's billing screen. Templates are uploaded through the UI or created with a
 * hand-built multipart request, and runs are created from diary hours or over HTTP. Results are
 * checked both in the UI and through the runs endpoint. Picking a PDF and sharing one go through
 * Android intents, which Robolectric's shadow activity intercepts. pickPdf answers the pending
 * GET_CONTENT request with a temporary file, and a share is read back as a started chooser intent.
 * Confirmation dialogs are tapped with dialogButton, because the same label also appears on the
 * screen behind them.
 */
package de.elronex.tt_tagebuch.billing

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.app.MainActivity
import de.elronex.tt_tagebuch.tournaments.TournamentStub
import de.elronex.tt_tagebuch.tournaments.clickText
import de.elronex.tt_tagebuch.tournaments.waitFor
import de.elronex.tt_tagebuch.tournaments.type
import de.elronex.tt_tagebuch.tournaments.waitNoText
import de.elronex.tt_tagebuch.tournaments.waitText
import java.io.File
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** More → Billing & orders → Billing: templates, creating a run and its PDF, the run list. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h914dp") // a phone-sized screen
class BillingClubTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Builds a multipart/form-data body by hand with a random boundary. It holds a name field and
     * a tiny PDF file part, each introduced by --boundary, and ends with --boundary--. Returns the
     * new template's id from the response.
     */
    private fun template(stub: TournamentStub, name: String): Int {
        val boundary = "b${UUID.randomUUID()}"
        val body = "--$boundary\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\n$name\r\n" +
            "--$boundary\r\nContent-Disposition: form-data; name=\"templatePdf\"; filename=\"t.pdf\"\r\n" +
            "Content-Type: application/pdf\r\n\r\n%PDF-1.4\n%%EOF\r\n--$boundary--\r\n"
        val res = stub.call("POST", "/api/billing/templates/${stub.clubId}", contentType = "multipart/form-data; boundary=$boundary", raw = body.toByteArray())
        return JSONObject(res).getJSONObject("template").getInt("id")
    }

    private fun runs(stub: TournamentStub) = stub.obj("GET", "/api/billing/runs/${stub.clubId}").getJSONArray("runs")

    /** Answers the app's PDF picker with a small PDF file. */
    private fun pickPdf() {
        // The content needs only a PDF header and an end marker. The file is handed to the app as
        // a file: Uri.
        val file = File.createTempFile("vorlage", ".pdf").apply { writeText("%PDF-1.4\n%%EOF\n") }
        compose.runOnUiThread {
            val shadow = shadowOf(compose.activity)
            // Takes the intent the app started for a result. The action check fails if the app
            // opened the picker some other way, and receiveResult then delivers the file as if the
            // user had chosen it.
            val request = shadow.nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        // Waiting for this confirmation keeps the next step from racing the delivered result.
        compose.waitText("PDF ausgewählt.")
    }

    /**
     * Limited to clickable nodes inside a dialog, so the confirm button is tapped and not a list
     * button with the same text.
     */
    private fun dialogButton(text: String) =
        compose.onAllNodes(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog())).onFirst().performClick()

    @Test
    fun templatesUploadListAndDelete() {
        val stub = TournamentStub().userWithClub()
        compose.openBillingSection(stub, "Abrechnung & Bestellungen")
        compose.waitText("Keine Vorlagen.")
        compose.type("Name der Vorlage", "Standard")
        // With a name typed but no PDF picked, the upload button stays disabled.
        compose.onNode(hasText("Vorlage hochladen") and hasClickAction()).assertIsNotEnabled()
        compose.clickText("PDF auswählen")
        pickPdf()
        compose.type("Beschreibung", "Trainer")
        compose.clickText("Vorlage hochladen")
        compose.waitText("Standard (v1)")
        compose.waitText("Trainer")
        // Uploading again under the same name adds version v2 next to v1 instead of replacing it.
        compose.type("Name der Vorlage", "Standard")
        compose.clickText("PDF auswählen")
        pickPdf()
        compose.clickText("Vorlage hochladen")
        compose.waitText("Standard (v2)")

        // The first Löschen on screen is expected to delete v1, and v2 stays.
        compose.clickText("Löschen")
        compose.waitText("Vorlage löschen?")
        dialogButton("Löschen")
        compose.waitText("Vorlage gelöscht")
        compose.waitNoText("Standard (v1)")
        compose.waitText("Standard (v2)")
    }

    @Test
    fun createRunFromDiaryHoursAndSharePdf() {
        val stub = TournamentStub().userWithClub()
        template(stub, "Standard")
        // Two January 2025 dates: 18:00–20:00 is 2 h and 18:00–19:30 is 1.5 h. The preview
        // therefore sums to 3,50 h from 2 dates.
        listOf("2025-01-07" to "20:00", "2025-01-14" to "19:30").forEach { (date, end) ->
            stub.call("POST", "/api/diary/${stub.clubId}", JSONObject().put("date", date).put("trainingStart", "18:00").put("trainingEnd", end))
        }
        compose.openBillingSection(stub, "Abrechnung & Bestellungen")
        compose.waitText("Standard")
        // A malformed month sends no preview and keeps create off.
        compose.type("Monat von (YYYY-MM)", "2025-1")
        compose.type("Monat bis (YYYY-MM)", "2025-01")
        compose.type("Stundenlohn", "15")
        // An invalid from-month shows a dash and zero dates instead of a number.
        compose.waitText("Stunden aus Tagebuch: – h (0 Termine)")
        compose.onNode(hasText("Abrechnung erstellen") and hasClickAction()).assertIsNotEnabled()
        compose.type("Monat von (YYYY-MM)", "2025-01")
        compose.waitText("Stunden aus Tagebuch: 3,50 h (2 Termine)")
        compose.clickText("Abrechnung erstellen")
        compose.waitText("Erfolgreich")
        // Creating the run shares its PDF at once, which shows up as a chooser intent started by
        // the activity.
        val share = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val run = runs(stub).getJSONObject(0)
        assertEquals("generated", run.getString("status"))
        assertEquals(15.0, run.getDouble("hourlyRate"), 0.0)
        // The range 2025-01 to 2025-01 ends on the last day of January.
        assertEquals("2025-01-31", run.getString("periodEnd"))
    }

    @Test
    fun runListSharesPdfAndDeletes() {
        val stub = TournamentStub().userWithClub()
        val tid = template(stub, "Standard")
        // Two runs created over HTTP for February 2025 with different recipient names, so the list
        // shows two distinguishable rows.
        listOf("Erika Trainer", "Max Trainer").forEach { name ->
            stub.obj(
                "POST", "/api/billing/runs/${stub.clubId}",
                JSONObject().put("templateId", tid).put("monthFrom", "2025-02").put("monthTo", "2025-02").put("hourlyRate", 12.5)
                    .put("selfRecipientName", name),
            )
        }
        compose.openBillingSection(stub, "Abrechnung & Bestellungen")
        compose.waitText("Erika Trainer")
        compose.waitText("Max Trainer")
        compose.clickText("PDF teilen")
        // Waits until the backend reports at least one run as generated. The chooser is then only
        // peeked at, which leaves it in the queue.
        compose.waitUntil(10_000) { (0 until runs(stub).length()).any { runs(stub).getJSONObject(it).getString("status") == "generated" } }
        compose.waitUntil(10_000) { shadowOf(compose.activity).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }

        // The list reloads after the share: wait for it before the tap. The template card comes first; the next
        // delete button belongs to the newest run.
        compose.waitText("Status: generated", substring = true)
        // Three delete buttons are expected: the template card's and one for each run.
        compose.waitFor(hasText("Löschen") and hasClickAction(), count = 3)
        // Scrolls before the tap so the button is on screen in the phone-sized layout.
        compose.onAllNodes(hasText("Löschen") and hasClickAction())[1].performScrollTo().performClick()
        compose.waitText("Lauf löschen?")
        dialogButton("Löschen")
        compose.waitText("Gelöscht")
        // One of the two runs is left after the delete.
        compose.waitUntil(10_000) { runs(stub).length() == 1 }
    }
}

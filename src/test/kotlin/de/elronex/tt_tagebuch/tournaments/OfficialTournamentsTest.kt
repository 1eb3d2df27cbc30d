package de.elronex.tt_tagebuch.tournaments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.app.MainActivity
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows

/** The official tournaments workspace ("Amtlicher Arbeitsbereich öffnen") and own participations. */
@RunWith(AndroidJUnit4::class)
class OfficialTournamentsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val tender = "Termin: 12.10.2025\nOrt: Halle Nord\nWettbewerb: Mädchen U14; ; ; 12.10.2025 10:00\nWettbewerb: Herren"

    private fun openWorkspace(stub: TournamentStub) {
        compose.openTournaments(stub)
        compose.clickText("Amtlicher Arbeitsbereich öffnen")
        compose.waitText("Amtliche Turniere")
    }

    private fun participationRows(stub: TournamentStub, otid: Int) =
        stub.obj("GET", "/api/official-tournaments/${stub.clubId}/$otid").getJSONArray("participation").let { a ->
            (0 until a.length()).map { a.getJSONObject(it) }
        }


    @Test
    fun autoRegisterRegistersAllWantsRows() {
        val stub = TournamentStub().userWithClub()
        val anna = stub.member("Anna", "Alt", "2012-05-01", "female")
        val ben = stub.member("Ben", "Bauer", "1990-01-01", "male")
        val otid = stub.uploadOfficial("Rangliste.pdf", tender)
        val (girls, men) = stub.officialCompetitions(otid)
        stub.participation(otid, girls, anna)
        stub.participation(otid, men, ben)
        openWorkspace(stub)
        compose.clickText("Rangliste")
        compose.waitText("2 zur Anmeldung bereit")
        compose.clickText("Automatisch anmelden")
        compose.waitText("Automatische Anmeldung abgeschlossen.")
        compose.clickText("OK")
        compose.waitText("2 Ergebnisse offen")
        assertTrue(participationRows(stub, otid).all { it.getBoolean("registered") })
        // Nothing left to register.
        compose.onAllNodes(hasText("Automatisch anmelden") and hasClickAction()).onFirst().assertIsNotEnabled()
    }



}

package de.elronex.tt_tagebuch.teams

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.app.MainActivity
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Mannschaften tab: team list per season, editor (base data, lineup, documents, myTischtennis, stats), planning board. */
@RunWith(AndroidJUnit4::class)
class TeamsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun back() {
        compose.onNodeWithContentDescription("Zurück").performClick()
        compose.waitForIdle()
    }

    private fun lineupIds(stub: TeamStub, teamId: Int, half: String): List<Int> {
        val rows = stub.arr("GET", "/api/club-teams/$teamId/lineup?half=$half")
        return (0 until rows.length()).map { rows.getJSONObject(it).getInt("memberId") }
    }



    @Test
    fun myTischtennisLinkAndFetchJob() {
        val stub = TeamStub()
        val (season, _) = stub.currentSeason()
        stub.team("Herren I", season)

        compose.openTeams(stub)
        compose.clickText("Bearbeiten")
        compose.clickText("myTischtennis")
        compose.type("Team-URL (myTischtennis)", "https://example.org/keine-liga")
        compose.clickText("URL prüfen")
        compose.waitText("Keine gültige myTischtennis-URL.")
        compose.clickText("Daten abrufen")
        compose.waitTextAdvancing("Die Mannschaft ist nicht mit myTischtennis verknüpft.")

        compose.type(
            "Team-URL (myTischtennis)",
            "https://www.mytischtennis.de/click-tt/WTTV/25--26/ligen/Bezirksliga-3/gruppe/4711/mannschaft/999/Herren-I/spielerbilanzen",
        )
        compose.clickText("URL prüfen")
        compose.waitText("URL geparst.")
        compose.clickText("Team verknüpfen")
        compose.waitText("Team verknüpft.")
        compose.clickText("Daten abrufen")
        compose.waitTextAdvancing("Daten abgerufen.")
        back()
        compose.waitText("myTischtennis: 999")
        compose.waitText("Bezirksliga 3")
    }


    private fun halfOfToday(): String =
        if (java.time.LocalDate.now().monthValue >= 7) "first_half" else "second_half"
}

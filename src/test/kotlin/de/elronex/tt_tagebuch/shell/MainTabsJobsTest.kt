/*
 * Tests live updates and status display in the main tabs. The first test looks up the new club's
 * id in the club list and waits until the app has joined that club's socket. It then creates a
 * diary entry over HTTP and expects the diary tab to show it without any tap, and finally checks
 * the top bar title. The second test cuts the network through Robolectric's ConnectivityManager
 * shadow and expects exactly one offline hint.
 */
package de.elronex.tt_tagebuch.shell

import android.net.ConnectivityManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport.apiLogin
import de.elronex.tt_tagebuch.ShellTestSupport.clickText
import de.elronex.tt_tagebuch.ShellTestSupport.enterNewClub
import de.elronex.tt_tagebuch.ShellTestSupport.field
import de.elronex.tt_tagebuch.ShellTestSupport.http
import de.elronex.tt_tagebuch.ShellTestSupport.openMoreEntry
import de.elronex.tt_tagebuch.ShellTestSupport.uniqueName
import de.elronex.tt_tagebuch.ShellTestSupport.waitForSocketJoin
import de.elronex.tt_tagebuch.ShellTestSupport.waitForText
import de.elronex.tt_tagebuch.app.MainActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast

/** Shell jobs 15 and 18: main tabs loading, live updates and title, offline hint. */
@RunWith(AndroidJUnit4::class)
class MainTabsJobsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun diaryReloadsOnTheClubsSocketEvent() {
        val club = uniqueName()
        val email = compose.enterNewClub(club)
        val token = apiLogin(email)
        val clubs = JSONArray(http("GET", "/api/clubs", token = token, email = email).second)
        // The club list is searched by the unique name; first throws if no club matches.
        val clubId = (0 until clubs.length()).map { clubs.getJSONObject(it) }.first { it.getString("name") == club }.getInt("id")
        // The entry is created only after the join, otherwise the event could be sent before the
        // app listens for it.
        compose.waitForSocketJoin(clubId)
        val body = JSONObject().put("date", "2025-03-04").put("trainingStart", "18:00").put("trainingEnd", "20:00")
        http("POST", "/api/diary/$clubId", body, token, email)
        // The date is shown in the format day.month.year, and the longer timeout covers the socket
        // event plus the reload.
        compose.waitForText("04.03.2025", timeoutMs = 15_000)
        // The top bar names the tab that is open, also after a More entry was left open.
        compose.openMoreEntry("Vereinseinstellungen")
        compose.waitForText("$club · Vereinseinstellungen")
        compose.clickText("Mitglieder")
        compose.waitForText("$club · Mitglieder")
    }

    @Test
    fun offlineHintWhenTheNetworkIsLost() {
        compose.enterNewClub()
        val cm = compose.activity.getSystemService(ConnectivityManager::class.java)
        // Clears the active network so that a later connectivity check also reports none.
        shadowOf(cm).setActiveNetworkInfo(null)
        // Every registered network callback gets onLost, run on the UI thread.
        compose.runOnUiThread { shadowOf(cm).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) } }
        compose.waitForText("Keine Verbindung", substring = true)
        // Exactly one hint node, so the message is not shown twice.
        assertEquals(1, compose.onAllNodes(hasText("Keine Verbindung", substring = true)).fetchSemanticsNodes().size)
    }
}

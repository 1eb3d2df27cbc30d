/*
 * Drives More → Personal settings through the Compose UI against the stub backend opened by
 * TournamentStub. Each test signs up a fresh user with a club and opens one hub section through
 * openHub. The tests cover switching the app language, linking and unlinking accounts through
 * dialog editors, and the click-TT browser, whose WebView is located by walking the Android view
 * tree. Dialog buttons are clicked through dialogButton so that labels also shown on the screen
 * behind the dialog are not hit.
 */
package de.elronex.tt_tagebuch.hub

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.app.MainActivity
import de.elronex.tt_tagebuch.billing.openMore
import de.elronex.tt_tagebuch.tournaments.TournamentStub
import de.elronex.tt_tagebuch.tournaments.clickText
import de.elronex.tt_tagebuch.tournaments.type
import de.elronex.tt_tagebuch.tournaments.waitNoText
import de.elronex.tt_tagebuch.tournaments.waitText
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** More → Personal settings: app language, myTischtennis and click-TT accounts, the click-TT browser. */
@RunWith(AndroidJUnit4::class)
class PersonalHubTest {
    /**
     * Launches MainActivity for each test and gives the Compose finders and the activity scenario.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Opens the personal settings entry under More, then taps the named section.
     */
    private fun openHub(stub: TournamentStub, section: String) {
        compose.openMore(stub, "Persönliche Einstellungen")
        compose.clickText(section)
    }

    /**
     * Matches only clickable nodes inside a dialog and takes the first one, so a screen button
     * with the same label (such as "Speichern" or "Löschen") is skipped.
     */
    private fun dialogButton(text: String) =
        compose.onAllNodes(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog())).onFirst().performClick()

    @Test
    fun languageSwitchesTextsAndSurvivesRestart() {
        val stub = TournamentStub().userWithClub()
        openHub(stub, "Persönliche Einstellungen")
        // The check mark marks the active language; German is the starting choice.
        compose.waitText("✓ Deutsch")
        compose.clickText("English (UK)")
        compose.waitText("✓ English (UK)")
        // The screen title switches to English at once, without a restart.
        compose.waitText("Personal Settings")
        // Recreating the activity and still seeing English labels proves the choice is persisted,
        // not just held in memory.
        compose.activityRule.scenario.recreate()
        compose.waitText("More")
        compose.waitText("Diary")
    }

    @Test
    fun japaneseShowsTheDiaryMembersAndOrdersInJapanese() {
        val stub = TournamentStub().userWithClub()
        openHub(stub, "Persönliche Einstellungen")
        compose.clickText("日本語")
        compose.waitText("✓ 日本語")
        // Navigation uses the Japanese tab labels, so this step also checks that the bottom bar is
        // translated.
        compose.clickText("日誌")
        compose.waitText("日誌の記録はまだありません")
        compose.clickText("メンバー")
        compose.waitText("新しいメンバー")
        compose.clickText("その他")
        compose.clickText("精算")
        compose.clickText("注文")
        compose.waitText("ここでは全クラブの注文を確認・管理できます。")
    }

    @Test
    fun myTischtennisLinkLoginEditUnlink() {
        val stub = TournamentStub().userWithClub()
        openHub(stub, "myTischtennis-Account")
        compose.waitText("Kein myTischtennis-Account verknüpft.")
        compose.clickText("myTischtennis-Account verknuepfen")
        compose.type("E-Mail", "mytt@example.org")
        dialogButton("Speichern")
        compose.waitText("mytt@example.org")
        // Right after linking with only an e-mail, the account view shows "Nein".
        compose.waitText("Nein")

        // No stored password: the server answers 400 and the editor asks for the password alone.
        compose.clickText("Erneut einloggen")
        compose.waitText("Einloggen")
        compose.type("Passwort", "geheim")
        dialogButton("Einloggen")
        compose.waitText("Login erfolgreich")

        compose.clickText("Account bearbeiten")
        compose.waitText("Bearbeiten")
        compose.type("Passwort", "geheim")
        // With only the account password typed, saving stays disabled.
        compose.onNode(hasText("Speichern") and hasClickAction()).assertIsNotEnabled()
        compose.type("App-Passwort", stub.password)
        // The first toggle inside the dialog; together with the app password it enables saving.
        compose.onAllNodes(isToggleable() and hasAnyAncestor(isDialog()))[0].performClick()
        compose.onNode(hasText("Speichern") and hasClickAction()).assertIsEnabled()
        dialogButton("Speichern")
        // After saving with the password, the view shows "Ja" where it showed "Nein" before.
        compose.waitText("Ja")

        compose.clickText("Account trennen")
        // Confirms the unlink in its dialog; the screen then returns to the empty state.
        dialogButton("Entfernen")
        compose.waitText("Kein myTischtennis-Account verknüpft.")
    }

    @Test
    fun clickTtAccountAddStatusTestDelete() {
        val stub = TournamentStub().userWithClub()
        openHub(stub, "HTTV / click-TT-Account")
        compose.waitText("Es ist noch kein HTTV-/click-TT-Account hinterlegt.")
        compose.clickText("Zugangsdaten hinterlegen")
        compose.type("Benutzername", "ctuser")
        compose.type("Passwort", "pw")
        // Ticks the first toggle in the dialog, which brings up the app password field typed next.
        compose.onAllNodes(isToggleable() and hasAnyAncestor(isDialog()))[0].performClick()
        compose.type("App-Passwort", "falsch")
        dialogButton("Speichern")
        // A wrong app password keeps the dialog open with an error, so the retry below can reuse
        // the filled fields.
        compose.waitText("Das App-Passwort ist falsch.")
        compose.type("App-Passwort", stub.password)
        dialogButton("Speichern")
        compose.waitText("HTTV-/click-TT-Zugangsdaten gespeichert.")
        // Substring match, since the status word is embedded in a longer line.
        compose.waitText("pending", substring = true)

        compose.clickText("Status")
        compose.waitText("ctuser")
        dialogButton("Login erneut testen")
        compose.waitText("Login erfolgreich")
        dialogButton("Schließen")
        // A successful login test turns the status shown on the screen from pending to ok.
        compose.waitText("Status: ok", substring = true)

        // The status dialog's edit button closes it and opens the editor.
        compose.clickText("Status")
        dialogButton("Account bearbeiten")
        compose.waitText("Passwort speichern")
        dialogButton("Abbrechen")
        // Waiting for the label to vanish proves that cancelling closed the editor.
        compose.waitNoText("Passwort speichern")

        compose.clickText("Löschen")
        // The first "Löschen" is the screen button; the second, inside the dialog, confirms the
        // delete.
        dialogButton("Löschen")
        compose.waitText("Es ist noch kein HTTV-/click-TT-Account hinterlegt.")
    }

    @Test
    fun clickTtLoginTestWithoutStoredPasswordAsksForIt() {
        val stub = TournamentStub().userWithClub()
        openHub(stub, "HTTV / click-TT-Account")
        compose.clickText("Zugangsdaten hinterlegen")
        compose.type("Benutzername", "ctuser")
        dialogButton("Speichern")
        compose.waitText("HTTV-/click-TT-Zugangsdaten gespeichert.")
        // No password is stored, so the server answers the login test with a 400: the editor asks
        // for the password alone.
        compose.clickText("Status")
        dialogButton("Login erneut testen")
        // The password-only editor is recognised by its "Login testen" title.
        compose.waitText("Login testen")
        compose.type("Passwort", "pw")
        dialogButton("Login testen")
        compose.waitText("Login erfolgreich")
    }

    @Test
    @Config(qualifiers = "w411dp-h914dp") // a phone-sized screen: the load button lies below 470dp
    fun clickTtBrowserLoadsProxyPageAndClears() {
        val stub = TournamentStub().userWithClub()
        openHub(stub, "HTTV / click-TT")
        compose.clickText("Laden")
        // The WebView is added to the view tree only after loading, so the test polls for it for
        // up to 10 s.
        compose.waitUntil(10_000) { webView() != null }
        val url = shadowOf(webView()).lastLoadedUrl
        // The assertion message is the URL itself, so a failure shows what was loaded; the URL
        // must go through the backend proxy with the league page type and the association.
        assertTrue(url, url.contains("/api/clicktt/proxy?sid=") && url.contains("type=leaguePage") && url.contains("association=HeTTV"))
        compose.clickText("Leeren")
        // Clearing must remove the WebView from the hierarchy, not just blank it.
        compose.waitUntil(10_000) { webView() == null }
        assertNull(webView())
    }

    /**
     * Depth-first search from the window's decor view; returns the first WebView found, or null.
     * The walk runs on the UI thread, where the view tree may be read, and the result is handed
     * out through the captured variable.
     */
    private fun webView(): WebView? {
        fun find(v: View): WebView? = when (v) {
            is WebView -> v
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var found: WebView? = null
        compose.runOnUiThread { found = find(compose.activity.window.decorView) }
        return found
    }
}

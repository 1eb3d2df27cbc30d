package de.elronex.tt_tagebuch.settings

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import de.elronex.tt_tagebuch.ShellTestSupport
import de.elronex.tt_tagebuch.ShellTestSupport.clickText
import de.elronex.tt_tagebuch.ShellTestSupport.enterNewClub
import org.json.JSONArray
import de.elronex.tt_tagebuch.ShellTestSupport.openMoreEntry

/** Opens More → club settings and the given tab. */
internal fun AndroidComposeTestRule<*, *>.openClubSettings(tab: String) {
    openMoreEntry("Vereinseinstellungen")
    clickText(tab)
}

internal fun AndroidComposeTestRule<*, *>.count(text: String, substring: Boolean = false) =
    onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().size

/** Taps the last node with this text (the dialog's / menu's button comes after the screen's). */
internal fun AndroidComposeTestRule<*, *>.clickLast(text: String) {
    waitUntil(5_000) { onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(hasText(text) and hasClickAction()).onLast().performClick()
}

/** A new club open in the main tabs; returns (e-mail, token, club id) for preconditions over HTTP. */
internal fun AndroidComposeTestRule<*, *>.newClubWithApi(): Triple<String, String, Int> {
    val name = ShellTestSupport.uniqueName()
    val email = enterNewClub(name)
    val token = ShellTestSupport.apiLogin(email)
    val clubs = JSONArray(ShellTestSupport.http("GET", "/api/clubs", null, token, email).second)
    val id = (0 until clubs.length()).map { clubs.getJSONObject(it) }.first { it.getString("name") == name }.getInt("id")
    return Triple(email, token, id)
}

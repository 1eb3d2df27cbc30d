package de.elronex.tt_tagebuch.settings

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import de.elronex.tt_tagebuch.ShellTestSupport.clickText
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

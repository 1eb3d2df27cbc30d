/*
 * Adapts showInfo to a (title, message) function by holding the three info-dialog states, so
 * callers can report results without passing those states.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

private class ShowInfoAction(
    private val infoTitle: MutableState<String>,
    private val infoMessage: MutableState<String>,
    private val showInfoDialog: MutableState<Boolean>,
) : (String, String) -> Unit {
    override fun invoke(title: String, message: String) = showInfo(infoTitle, infoMessage, showInfoDialog, title, message)
}

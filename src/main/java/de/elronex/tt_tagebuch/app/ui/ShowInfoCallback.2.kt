/*
 * Adapts showInfo to a plain (String, String) -> Unit, with the three dialog states bound when the
 * object is built.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

private class ShowInfoCallback(
    private val infoTitle: MutableState<String>,
    private val infoMessage: MutableState<String>,
    private val showInfoDialog: MutableState<Boolean>,
) : (String, String) -> Unit {
    override fun invoke(
        p1: String,
        p2: String,
    ) {
        // The first argument becomes the title and the second the message.
        showInfo(
            infoTitle = infoTitle,
            infoMessage = infoMessage,
            showInfoDialog = showInfoDialog,
            title = p1,
            message = p2,
        )
    }
}

/*
 * Bundles the three dialog states into a (title, message) lambda so callers can show info
 * directly.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

internal fun showInfoCallback(
    infoTitle: MutableState<String>,
    infoMessage: MutableState<String>,
    showInfoDialog: MutableState<Boolean>,
): (String, String) -> Unit = { t, m ->
    showInfo(infoTitle, infoMessage, showInfoDialog, t, m)
}

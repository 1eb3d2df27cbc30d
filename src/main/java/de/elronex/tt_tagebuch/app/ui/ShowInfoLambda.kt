/*
 * Binds the three dialog states once and returns a callback that hands each title and message pair
 * to showInfo.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

internal fun showInfoLambda(
    infoTitle: MutableState<String>,
    infoMessage: MutableState<String>,
    showInfoDialog: MutableState<Boolean>
): (String, String) -> Unit {
    return { t, m -> showInfo(infoTitle, infoMessage, showInfoDialog, t, m) }
}

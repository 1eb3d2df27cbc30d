/*
 * Shows the reject action's label, its text looked up by tr for the given language code.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ClubAdminRejectLabel(languageCode: String) {
    Text(tr(languageCode, "mobile.reject", "Ablehnen"))
}

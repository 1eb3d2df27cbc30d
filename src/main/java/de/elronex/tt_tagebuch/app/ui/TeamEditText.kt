/*
 * Compose label for an edit action inside a row, with its text resolved through the caller's
 * getMobileString.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.TeamEditText(getMobileString: (key: String, fallback: String) -> String) {
    // It uses the key "common.edit" with the fallback "Bearbeiten", and unlike the delete label it
    // keeps the default text color.
    Text(getMobileString("common.edit", "Bearbeiten"))
}

/*
 * Compose label for a delete action inside a row, drawn in the theme's error color.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.TeamDeleteText(getMobileString: (key: String, fallback: String) -> String) {
    // The caller's getMobileString gets the key "common.delete", with "Löschen" passed as the
    // fallback.
    Text(
        text = getMobileString("common.delete", "Löschen"),
        color = MaterialTheme.colors.error,
    )
}

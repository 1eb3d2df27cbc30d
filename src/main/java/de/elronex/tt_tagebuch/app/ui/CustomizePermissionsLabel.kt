/*
 * Renders a single Text whose string comes from tr, given the stored language code, a fixed key
 * and a fixed German string.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal class CustomizePermissionsLabel(
    private val languageCode: String,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(tr(languageCode, "mobile.customizePermissions", "Berechtigungen anpassen"))
    }
}

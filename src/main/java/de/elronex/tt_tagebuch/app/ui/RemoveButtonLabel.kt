/*
 * Builds a remove button label: a multiplication sign followed by the translated
 * trainingGroupsTab.remove text.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal fun removeButtonLabel(languageCode: String): @Composable (RowScope.() -> Unit) = {
    Text("× ${tr(languageCode, "trainingGroupsTab.remove", "Entfernen")}")
}

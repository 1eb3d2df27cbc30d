/*
 * Builds the row-scoped content for an edit button, showing the translated trainingGroupsTab.edit
 * text.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal fun editButtonLabel(languageCode: String): @Composable (RowScope.() -> Unit) = {
    Text(tr(languageCode, "trainingGroupsTab.edit", "Bearbeiten"))
}

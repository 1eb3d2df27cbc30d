/*
 * Composable row label: renders a single Text from tr, given the stored language code, the key
 * "trainingTimesTab.delete" and "Löschen".
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal class ClubTrainingTimesDeleteLabel(private val languageCode: String) {

  @Composable
  operator fun invoke(rowScope: RowScope) {
    Text(tr(languageCode, "trainingTimesTab.delete", "Löschen"))
  }
}

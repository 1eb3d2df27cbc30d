/*
 * Renders the row label for assigning a member to a team, taking the text from t with a German
 * fallback.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.TeamPlanningAssignLabel(t: (String, String) -> String) {
    Text(t("mobile.teamPlanningAssign", "Zu Mannschaft …"))
}

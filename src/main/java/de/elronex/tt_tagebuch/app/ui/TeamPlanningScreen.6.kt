package de.elronex.tt_tagebuch.app.ui

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import kotlinx.coroutines.launch

@Composable
fun TeamPlanningScreen(
    dependencies: AppDependencies,
    onDeleted: () -> Unit,
    translate: (String, String) -> String,
) {
    // This scope is cancelled when the screen leaves composition, which also cancels a deletion
    // still running.
    val scope = rememberCoroutineScope()
    val teams by remember { mutableStateOf<List<ClubTeamDto>>(emptyList()) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var teamIdToDelete by remember { mutableStateOf<Int?>(null) }

    // Confirmation dialog for deleting a team and dialog for error messages.
    val dialogs: @Composable () -> Unit = {
        val deleteId = teamIdToDelete
        if (deleteId != null) {
            // Shown only while teamIdToDelete is non-null; confirm, cancel and dismiss all reset
            // it to null to close the dialog.
            AlertDialog(
                onDismissRequest = { teamIdToDelete = null },
                title = { Text(translate("mobile.teamDeleteTitle", "Mannschaft löschen?")) },
                text = {
                    Text(teams.find { it.id == deleteId }?.name.orEmpty())
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            teamIdToDelete = null
                            scope.launch {
                                // The id was copied into deleteId before teamIdToDelete is reset
                                // to null, so the coroutine still deletes the right team after the
                                // dialog closes.
                                deleteTeam(
                                    dependencies = dependencies,
                                    teamId = deleteId,
                                    onDeleted = onDeleted,
                                    onError = { errorMessage = it }
                                )
                            }
                        },
                    ) {
                        Text(translate("common.delete", "Löschen"))
                    }
                },
                dismissButton = {
                    TextButton(onClick = { teamIdToDelete = null }) {
                        Text(translate("common.cancel", "Abbrechen"))
                    }
                }
            )
        }

        val message = errorMessage
        if (message != null) {
            // deleteTeam's onError opens this dialog by setting errorMessage.
            AlertDialog(
                onDismissRequest = { errorMessage = null },
                title = { Text(translate("common.error", "Fehler")) },
                text = { Text(message) },
                confirmButton = {
                    TextButton(onClick = { errorMessage = null }) {
                        Text(translate("common.ok", "OK"))
                    }
                }
            )
        }
    }

    dialogs()
}

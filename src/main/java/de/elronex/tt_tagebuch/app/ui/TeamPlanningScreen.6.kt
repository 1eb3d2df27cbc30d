package de.elronex.tt_tagebuch.app.ui

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import kotlinx.coroutines.launch

@Composable
fun TeamDeleteDialogs(
    dependencies: AppDependencies,
    teams: List<ClubTeamDto>,
    deleteTarget: MutableState<ClubTeamDto?>,
    onDeleted: () -> Unit,
    translate: (String, String) -> String,
) {
    // This scope is cancelled when the screen leaves composition, which also cancels a deletion
    // still running.
    val scope = rememberCoroutineScope()
    val errorState = remember { mutableStateOf<String?>(null) }
    var errorMessage by errorState

    // Confirmation dialog for deleting a team and dialog for error messages.
    val dialogs: @Composable () -> Unit = {
        val deleteId = deleteTarget.value?.id
        if (deleteId != null) {
            // Shown only while deleteTarget is non-null; confirm, cancel and dismiss all reset
            // it to null to close the dialog.
            AlertDialog(
                onDismissRequest = { deleteTarget.value = null },
                title = { Text(translate("mobile.teamDeleteTitle", "Mannschaft löschen?")) },
                text = {
                    Text(teams.find { it.id == deleteId }?.name.orEmpty())
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            deleteTarget.value = null
                            scope.launch {
                                // The id was copied into deleteId before deleteTarget is reset
                                // to null, so the coroutine still deletes the right team after the
                                // dialog closes.
                                DeleteTeamAction(onDeleted, dependencies, deleteId, errorState)()
                            }
                        },
                    ) {
                        Text(translate("common.delete", "Löschen"))
                    }
                },
                dismissButton = {
                    TextButton(onClick = { deleteTarget.value = null }) {
                        Text(translate("common.cancel", "Abbrechen"))
                    }
                }
            )
        }

        val message = errorMessage
        if (message != null) {
            // A failed delete opens this dialog by setting errorMessage.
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

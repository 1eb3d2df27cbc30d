/*
 * Deletes the account with the given password, then clears the club selection and the state of
 * each listed manager. All steps run inside one runCatching: success closes the dialog, and any
 * thrown error goes to onError, with a fallback text if it has no message.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun deleteAccountAndClearState(
    dependencies: AppDependencies,
    password: String,
    showDeleteAccountDialog: MutableState<Boolean>,
    onError: (String) -> Unit,
) {
    runCatching {
        // Runs first, so if deletion throws, no state is cleared and the dialog stays open.
        dependencies.authManager.deleteAccount(password)
        dependencies.clubManager.clearSelection()
        dependencies.diaryManager.clear()
        dependencies.membersManager.clear()
        dependencies.trainingStatsManager.clear()
        dependencies.scheduleManager.clear()
        dependencies.pendingApprovalsManager.clear()
        dependencies.permissionsAdminManager.clear()
        dependencies.apiLogsManager.clear()
        dependencies.clubInternalTournamentsManager.clear()
        dependencies.officialTournamentsReadManager.clear()
    }.onSuccess {
        showDeleteAccountDialog.value = false
    }.onFailure { throwable ->
        onError(throwable.message ?: "Konto konnte nicht gelöscht werden.")
    }
}

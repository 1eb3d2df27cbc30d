package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies

/**
 * Clears the local session, club selection and all cached manager data when [i] is positive.
 */
suspend fun clearAppState(dependencies: AppDependencies, i: Int) {
    // Zero or negative i changes nothing.
    if (i <= 0) {
        return
    }
    // Clears run in sequence; an exception from one skips all that follow.
    dependencies.authManager.clearLocal()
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
}

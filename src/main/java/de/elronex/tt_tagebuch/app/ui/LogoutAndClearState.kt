/*
 * Logs out, then clears the club selection and each listed manager in a fixed order. There is no
 * error handling, so any exception reaches the caller and skips the later clears.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun logoutAndClearState(dependencies: AppDependencies) {
    dependencies.authManager.logout()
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

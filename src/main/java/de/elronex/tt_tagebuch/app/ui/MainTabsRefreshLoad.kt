/*
 * Reloads diary dates and then members for clubId when the permissions allow each read; the body
 * matches mainTabsInitialLoad, so a change to that loading logic needs making in both files.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.canReadDiary
import de.elronex.tt_tagebuch.shared.api.models.canReadMembers
import de.elronex.tt_tagebuch.shared.api.models.UserClubPermissions

internal suspend fun mainTabsRefreshLoad(
    perms: UserClubPermissions,
    dependencies: AppDependencies,
    clubId: kotlin.Int,
) {
    if (perms.canReadDiary()) dependencies.diaryManager.loadDates(clubId)
    if (perms.canReadMembers()) dependencies.membersManager.loadMembers(clubId)
}

/*
 * Loads the club's diary dates and then its member list, skipping each load the permissions do not
 * grant, so a user with neither read right triggers no request.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.canReadDiary
import de.elronex.tt_tagebuch.shared.api.models.canReadMembers
import de.elronex.tt_tagebuch.shared.api.models.UserClubPermissions

internal suspend fun mainTabsInitialLoad(
    perms: UserClubPermissions,
    dependencies: AppDependencies,
    id: Int,
) {
    if (perms.canReadDiary()) dependencies.diaryManager.loadDates(id)
    if (perms.canReadMembers()) dependencies.membersManager.loadMembers(id)
}

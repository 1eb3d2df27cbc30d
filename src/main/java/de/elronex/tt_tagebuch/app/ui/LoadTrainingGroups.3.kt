/*
 * Loads the club's training schedule groups, returning a failed Result instead of throwing when
 * the lookup fails.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun loadTrainingTimes(
    dependencies: AppDependencies,
    clubId: Int,
) = runCatching {
    dependencies.membersManager.trainingScheduleGroups(clubId)
}

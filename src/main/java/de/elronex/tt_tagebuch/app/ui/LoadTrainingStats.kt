/*
 * Delegates loading one club's training statistics to the stats manager.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun loadTrainingStats(
    dependencies: AppDependencies,
    clubId: Int,
) {
    dependencies.trainingStatsManager.loadStats(clubId)
}

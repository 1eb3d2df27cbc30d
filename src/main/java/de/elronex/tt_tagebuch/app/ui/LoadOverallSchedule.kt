/*
 * Suspending wrapper passing a club ID to the schedule manager's overall-schedule loader.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies

private suspend fun loadOverallSchedule(dependencies: AppDependencies, clubId: Int) =
    dependencies.scheduleManager.loadOverallSchedule(clubId)

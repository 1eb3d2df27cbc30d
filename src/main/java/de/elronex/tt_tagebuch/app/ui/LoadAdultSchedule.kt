/*
 * Suspending wrapper passing a club ID to the schedule manager's adult-schedule loader.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies

private suspend fun loadAdultSchedule(dependencies: AppDependencies, clubId: Int) =
    dependencies.scheduleManager.loadAdultSchedule(clubId)

/*
 * Suspending wrapper asking the schedule manager to refresh for one club ID.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies

private suspend fun refresh(dependencies: AppDependencies, clubId: Int) =
    dependencies.scheduleManager.refresh(clubId)

/*
 * Suspending wrapper passing a club ID to the schedule manager's friendly-match loader.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies

private suspend fun loadFriendlyMatches(dependencies: AppDependencies, clubId: Int) =
    dependencies.scheduleManager.loadFriendlyMatches(clubId)

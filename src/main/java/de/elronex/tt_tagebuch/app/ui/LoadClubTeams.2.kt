/*
 * Asks the schedule manager to load the teams of the given club.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun loadClubTeams(dependencies: AppDependencies, clubId: Int) {
    dependencies.scheduleManager.loadClubTeams(clubId)
}

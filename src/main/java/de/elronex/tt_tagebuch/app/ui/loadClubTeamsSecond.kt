/*
 * Makes the same schedule manager call to load the given club's teams.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies

suspend fun loadClubTeamsSecond(clubId: Int, dependencies: AppDependencies) {
    dependencies.scheduleManager.loadClubTeams(clubId = clubId)
}

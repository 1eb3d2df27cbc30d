/*
 * Asks the club internal tournaments manager to load the tournament list for the given club.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun loadClubTournaments(
    dependencies: AppDependencies,
    clubId: Int,
) {
    dependencies.clubInternalTournamentsManager.loadList(clubId)
}

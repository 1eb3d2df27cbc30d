/*
 * Asks the members manager to reload one club's member list.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies

private suspend fun loadClubMembers(dependencies: AppDependencies, clubId: Int) {
    dependencies.membersManager.loadMembers(clubId)
}

package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies

private suspend fun loadClubMembers(dependencies: AppDependencies, clubId: Int) {
    // Failures are not caught here; they propagate to the caller.
    dependencies.membersManager.loadMembers(clubId)
}

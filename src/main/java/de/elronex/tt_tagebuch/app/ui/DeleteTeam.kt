/*
 * Deletes the club team with the given id by delegating to the club teams API.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun deleteTeam(dependencies: AppDependencies, id: Int) {
    dependencies.clubTeamsApi.deleteClubTeam(id)
}

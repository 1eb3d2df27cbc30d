/*
 * Fetches the club's tournaments, returning a Result that captures any thrown exception instead of
 * throwing.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun loadTournaments(
    dependencies: AppDependencies,
    clubId: Int,
) = runCatching { dependencies.tournamentsApi.listTournaments(clubId) }

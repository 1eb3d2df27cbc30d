package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Club

/**
 * Selects the given club as the current one.
 */
suspend fun selectClub(dependencies: AppDependencies, club: Club) {
	// Only the id is passed; other club fields are ignored here.
	dependencies.clubManager.selectClub(club.id)
}

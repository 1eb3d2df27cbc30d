package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies

/**
 * Creates a club named [n], then clears the name input and hides the create dialog.
 */
suspend fun createClubAndReset(
	dependencies: AppDependencies,
	n: String,
	newClubName: MutableState<String>,
	showCreateClub: MutableState<Boolean>
) {
	dependencies.clubManager.createClub(
		n
	)
	// Reached only if createClub returns normally, so a failed create keeps the name and dialog.
	newClubName.value = ""
	showCreateClub.value = false
}

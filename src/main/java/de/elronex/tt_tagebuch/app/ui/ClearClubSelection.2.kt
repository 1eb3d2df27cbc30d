package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies

/**
 * Resets only the club selection. Every other manager keeps its cached state.
 */
private suspend fun clearClubSelection(dependencies: AppDependencies) {
    dependencies.clubManager.clearSelection()
}

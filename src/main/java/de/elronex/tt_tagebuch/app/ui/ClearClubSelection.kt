/*
 * Clears the club selection by delegating to the club manager.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun clearClubSelection(
    dependencies: AppDependencies,
) {
    dependencies.clubManager.clearSelection()
}

/*
 * Refreshes club ratings from myTischtennis, reloads the member list, and reports success or
 * failure in membersActionNote while ratingsBusy is true.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun updateRatings(
    ratingsBusy: MutableState<Boolean>,
    membersActionNote: MutableState<String?>,
    dependencies: AppDependencies,
    activeClubId: Int,
    
    languageCode: String,
) {
    ratingsBusy.value = true
    // Clears the previous note so only this run's result shows.
    membersActionNote.value = null
    runCatching {
        dependencies.membersManager.updateRatingsFromMyTischtennis(activeClubId)
        dependencies.membersManager.loadMembers(activeClubId)
    }.onSuccess {
        membersActionNote.value = trStr(languageCode, "members.ratingsUpdated", "Ratings aktualisiert.")
    }.onFailure {
        membersActionNote.value = it.message ?: trStr(languageCode, "members.ratingsUpdateFailed", "Ratings-Update fehlgeschlagen.")
    }
    // runCatching absorbs the failure, so this line runs after either outcome.
    ratingsBusy.value = false
}

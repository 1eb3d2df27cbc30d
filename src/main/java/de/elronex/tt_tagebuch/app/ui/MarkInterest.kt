/*
 * Records on the server that one member is interested in playing in the season and lineup half,
 * then updates local state to match. markingInterest is true while the request runs, and every
 * Throwable is caught, so control always reaches the final reset.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.MemberPlayInterestSetBody

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun markInterest(
    markingInterest: MutableState<Boolean>,
    mid: Int,
    dependencies: AppDependencies,
    clubId: Int,
    seasonId: Int,
    lineupHalf: MutableState<String>,
    interestedIds: MutableState<Set<Int>>,
    addInterestMemberId: MutableState<Int?>,
    info: MutableState<String?>
) {
    markingInterest.value = true
    try {
        withContext(Dispatchers.IO) {
            dependencies.membersApi.setPlayInterest(
                clubId,
                MemberPlayInterestSetBody(
                    mid,
                    seasonId,
                    lineupHalf.value,
                    true,
                )
            )
        }
        // These updates run only after the API call returns, so a failed request leaves the
        // interested set and the pending member selection unchanged.
        interestedIds.value = interestedIds.value + mid
        addInterestMemberId.value = null
    } catch (t: Throwable) {
        // Cancellation is not reported to the user; the flag is reset either way.
        if (t !is CancellationException) info.value = t.message
    }
    markingInterest.value = false
}

/*
 * Lists a club's training cancellations for one year from the cancellation API, returning thrown
 * exceptions as a failed Result instead of throwing.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.TrainingCancellationDto

internal suspend fun loadTrainingCancellations(
    dependencies: AppDependencies,
    clubId: Int,
    displayedYear: Int
): Result<List<TrainingCancellationDto>> = runCatching {
    dependencies.trainingCancellationApi.list(clubId, displayedYear)
}

/*
 * Renames a training group to the text in editName while keeping its sortOrder, then ends editing
 * and bumps the refresh counter.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.TrainingGroupDto

internal suspend fun updateTrainingGroupAction(
    dependencies: AppDependencies,
    clubId: Int,
    dto: TrainingGroupDto,
    editName: MutableState<String>,
    editing: MutableState<TrainingGroupDto?>,
    refresh: MutableIntState,
    error: MutableState<String?>
) {
    // Editing is cleared only after a successful call. On failure it stays set and error takes the
    // exception message.
    runCatching {
        dependencies.membersManager.updateClubTrainingGroup(clubId, dto.id, editName.value, dto.sortOrder)
        editing.value = null
        refresh.intValue++
    }.onFailure { e -> error.value = e.message }
}

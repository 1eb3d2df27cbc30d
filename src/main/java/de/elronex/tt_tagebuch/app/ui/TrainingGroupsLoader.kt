package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.TrainingGroupDto

/**
 * Lädt die Trainingsgruppen des Vereins.
 * Fehler werden ignoriert und führen zu einer leeren Liste.
 */
internal class TrainingGroupsLoader(
    private val dependencies: AppDependencies,
    private val clubId: Int,
) {
    /**
     * Always queries the clubId fixed at construction; another club needs a new loader.
     */
    suspend fun load(): List<TrainingGroupDto> =
        runCatching { dependencies.membersManager.listTrainingGroups(clubId) }.getOrDefault(emptyList())
}

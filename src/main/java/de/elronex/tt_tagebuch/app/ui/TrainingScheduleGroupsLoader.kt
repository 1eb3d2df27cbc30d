package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.TrainingGroupDto

/**
 * Lädt die Gruppen des Trainingsplans des Vereins.
 * Fehler werden ignoriert und führen zu einer leeren Liste.
 */
internal class TrainingScheduleGroupsLoader(
    private val dependencies: AppDependencies,
    private val clubId: Int,
) {
    /**
     * Nothing is cached, so each call repeats the request and results may differ between calls.
     */
    suspend fun load(): List<TrainingGroupDto> =
        runCatching { dependencies.membersManager.trainingScheduleGroups(clubId) }.getOrDefault(emptyList())
}

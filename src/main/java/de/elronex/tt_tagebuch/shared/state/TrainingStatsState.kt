/*
 * Snapshot of loaded training stats, a loading flag and any error message.
 */
package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.models.TrainingStats

data class TrainingStatsState(
    val stats: TrainingStats? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
)

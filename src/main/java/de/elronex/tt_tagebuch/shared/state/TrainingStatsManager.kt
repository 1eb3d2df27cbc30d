/*
 * Loads a club's training statistics through TrainingStatsApi and publishes every step as a
 * read-only StateFlow. loadStats first sets the loading flag and clears an old error, then writes
 * either the stats or a user message; clear resets to defaults.
 */
package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.TrainingStatsApi
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class TrainingStatsManager(private val trainingStatsApi: TrainingStatsApi) {
    private val _state = MutableStateFlow(TrainingStatsState())
    val state: StateFlow<TrainingStatsState> = _state.asStateFlow()

    suspend fun loadStats(clubId: Int) {
        _state.value = _state.value.copy(isLoading = true, error = null)
        _state.value = try {
            val stats = trainingStatsApi.getStats(clubId)
            _state.value.copy(stats = stats, isLoading = false)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it propagates instead of becoming an error message.
            throw e
        } catch (e: Throwable) {
            _state.value.copy(isLoading = false, error = e.toUserMessage("Statistik konnte nicht geladen werden"))
        }
    }

    fun clear() {
        _state.value = TrainingStatsState()
    }
}

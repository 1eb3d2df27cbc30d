/*
 * Publishes a club's diary dates as screen state and keeps them current. loadDiaryDates fetches
 * and publishes the list, opens the socket, and then refetches the whole list on every repository
 * event. onDispose closes that socket when the screen model goes away.
 */
package de.elronex.tt_tagebuch.app.viewmodel

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import de.elronex.tt_tagebuch.shared.repository.DiaryRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DiaryScreenModel(
    private val diaryRepository: DiaryRepository
) : ScreenModel {

    /**
     * Starts at Loading, and only loadDiaryDates moves it to Success or Error.
     */
    private val _state = MutableStateFlow<DiaryState>(DiaryState.Loading)
    val state: StateFlow<DiaryState> = _state.asStateFlow()

    fun loadDiaryDates(clubId: Int) {
        screenModelScope.launch {
            try {
                val dates = diaryRepository.getDiaryDates(clubId)
                _state.value = DiaryState.Success(dates)
                
                // Listen on the socket for real-time updates
                diaryRepository.connectSocket(clubId)
                // collect suspends until screenModelScope is cancelled, so this coroutine keeps
                // running after the first load.
                diaryRepository.observeEvents().collect { (event, data) ->
                    // Reload the dates on every incoming event
                    try {
                        _state.value = DiaryState.Success(diaryRepository.getDiaryDates(clubId))
                    } catch (e: Exception) {
                        _state.value = DiaryState.Error(e.message ?: "Failed to load diary")
                    }
                }
            } catch (e: Exception) {
                // Reached if the first fetch, the connect or the event stream fails. Errors in a
                // single reload are caught inside the loop, so collection goes on after them.
                _state.value = DiaryState.Error(e.message ?: "Failed to load diary")
            }
        }
    }

    override fun onDispose() {
        diaryRepository.disconnectSocket()
        super.onDispose()
    }
}

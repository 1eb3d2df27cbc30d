/*
 * Loads a club's member list through DiaryRepository once per call and publishes it as Loading,
 * Success or Error state.
 */
package de.elronex.tt_tagebuch.app.viewmodel

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import de.elronex.tt_tagebuch.shared.repository.DiaryRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MemberScreenModel(
    private val diaryRepository: DiaryRepository
) : ScreenModel {

    /**
     * Stays Loading until the first loadMembers fetch finishes, and no events refresh it
     * afterwards.
     */
    private val _state = MutableStateFlow<MemberState>(MemberState.Loading)
    val state: StateFlow<MemberState> = _state.asStateFlow()

    fun loadMembers(clubId: Int) {
        screenModelScope.launch {
            try {
                val members = diaryRepository.getMembers(clubId)
                _state.value = MemberState.Success(members)
            } catch (e: Exception) {
                // An exception with no message falls back to a fixed text.
                _state.value = MemberState.Error(e.message ?: "Failed to load members")
            }
        }
    }
}

/*
 * Saves one member of a club and reports the outcome as state. saveMember sets Saving, awaits the
 * repository's Boolean result and ends in Success or Error.
 */
package de.elronex.tt_tagebuch.app.viewmodel

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import de.elronex.tt_tagebuch.shared.models.Member
import de.elronex.tt_tagebuch.shared.repository.MemberRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MemberEditScreenModel(
    private val memberRepository: MemberRepository
) : ScreenModel {

    private val _state = MutableStateFlow<MemberEditState>(MemberEditState.Idle)
    val state: StateFlow<MemberEditState> = _state.asStateFlow()

    fun saveMember(clubId: Int, member: Member) {
        screenModelScope.launch {
            _state.value = MemberEditState.Saving
            try {
                // A false result and a thrown exception both end in Error, but only the exception
                // passes its own message. The German fallbacks mean "error while saving" and
                // "network error".
                val success = memberRepository.saveMember(clubId, member)
                if (success) {
                    _state.value = MemberEditState.Success
                } else {
                    _state.value = MemberEditState.Error("Fehler beim Speichern")
                }
            } catch (e: Exception) {
                _state.value = MemberEditState.Error(e.message ?: "Netzwerkfehler")
            }
        }
    }
}

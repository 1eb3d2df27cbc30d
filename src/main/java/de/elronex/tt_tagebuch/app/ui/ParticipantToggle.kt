/*
 * Handles a checkbox change for one member on one diary date. The checked value picks between
 * adding and removing that member as a training participant, and then the date's participant list
 * is reloaded into shared Compose state.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryTrainingParticipant
import de.elronex.tt_tagebuch.shared.api.models.Member
import kotlinx.coroutines.launch

internal class ParticipantToggle(
    private val deps: AppDependencies,
    private val entry: DiaryDate,
    private val member: Member,
    private val participants: MutableState<List<DiaryTrainingParticipant>>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // The work is launched on the application scope, so invoke returns at once and the caller
        // gets no result or error back.
        deps.applicationScope.launch {
            try {
                if (checked) {
                    deps.diaryManager.addTrainingParticipant(entry.id, member.id)
                } else {
                    deps.diaryManager.removeTrainingParticipant(entry.id, member.id)
                }
                participants.value = deps.diaryManager.listTrainingParticipants(entry.id)
            } catch (e: Throwable) {
                // Failures are ignored; the participant list keeps its last state.
            }
        }
    }
}

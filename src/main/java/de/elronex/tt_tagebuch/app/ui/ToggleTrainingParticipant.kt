/*
 * Works as a click handler that adds a member to a diary date's training when unchecked or removes
 * them when checked, then reloads the participant list into Compose state.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryTrainingParticipant
import de.elronex.tt_tagebuch.shared.api.models.Member
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

internal class ToggleTrainingParticipant(
    private val canWriteDiary: Boolean,
    private val dependencies: AppDependencies,
    private val checked: Boolean,
    private val entry: DiaryDate,
    private val m: Member,
    private val participants: MutableState<List<DiaryTrainingParticipant>>,
) : () -> Unit {
    override fun invoke() {
        // Without write permission nothing is launched.
        if (!canWriteDiary) return
        // invoke returns at once; the change finishes later on the application scope.
        dependencies.applicationScope.launch {
            try {
                if (!checked) dependencies.diaryManager.addTrainingParticipant(entry.id, m.id)
                else dependencies.diaryManager.removeTrainingParticipant(entry.id, m.id)
                participants.value = dependencies.diaryManager.listTrainingParticipants(entry.id)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // Failures are silently ignored
            }
        }
    }
}

/*
 * Sends one update of a club training time through the members manager. It combines the captured
 * start and end with the weekday read from the edit state when the call runs. On success it clears
 * the editor and increments a shared refresh counter.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.TrainingTimeDto
import de.elronex.tt_tagebuch.shared.api.models.UpdateTrainingTimeBody

import kotlinx.coroutines.CoroutineScope

/** Saves the edited training time, closes the editor and triggers a reload; failures end up in the error state. */
internal class SaveTrainingTime(
  private val dependencies: AppDependencies,
  private val clubId: Int,
  private val dto: TrainingTimeDto,
  private val start: String,
  private val end: String,
  private val editWeekdayState: MutableIntState,
  private val editingState: MutableState<TrainingTimeDto?>,
  private val refreshState: MutableIntState,
  private val errorState: MutableState<String?>,
) {

  suspend operator fun invoke(scope: CoroutineScope) {
    // runCatching wraps both the request and the state changes, so an exception from
    // updateClubTrainingTime skips them and leaves editingState and refreshState as they were.
    val result = runCatching {
      dependencies.membersManager.updateClubTrainingTime(
        clubId,
        dto.id,
        UpdateTrainingTimeBody(editWeekdayState.intValue, start, end),
      )
      editingState.value = null
      // Example: a counter at 4 becomes 5, and the block's value is the old 4.
      val nextRefresh = refreshState.intValue
      refreshState.intValue = nextRefresh + 1
      nextRefresh
    }
    // Only the message is stored, so an exception without a message sets the error state to null.
    result.exceptionOrNull()?.let { error -> errorState.value = error.message }
  }
}

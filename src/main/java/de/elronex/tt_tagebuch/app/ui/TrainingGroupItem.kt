/*
 * Renders one lazy list row as a full-width card showing TrainingGroupDetails for the training
 * group at the given index. The class captures the shared state holders: add-form fields,
 * edit-form fields, pending delete id, weekday menu flag, refresh counter and error message. It
 * also holds the coroutine scope, dependencies and club id. Each call forwards all of these
 * unchanged, so every row reads and writes the same state objects.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.TrainingGroupDto
import de.elronex.tt_tagebuch.shared.api.models.TrainingTimeDto

import kotlinx.coroutines.CoroutineScope

/**
 * items must be the list the lazy list was built from, because invoke indexes it directly with the
 * row index.
 */
class TrainingGroupItem(
  private val items: List<Any?>,
  private val canWrite: Boolean,
  private val addForGroupIdState: MutableState<Int?>,
  private val newWeekdayState: MutableIntState,
  private val newStartState: MutableState<String>,
  private val newEndState: MutableState<String>,
  private val languageCode: String,
  private val weekdayMenuNewState: MutableState<Boolean>,
  private val scope: CoroutineScope,
  private val dependencies: AppDependencies,
  private val clubId: Int,
  private val errorState: MutableState<String?>,
  private val refreshState: MutableIntState,
  private val editingState: MutableState<TrainingTimeDto?>,
  private val editWeekdayState: MutableIntState,
  private val editStartState: MutableState<String>,
  private val editEndState: MutableState<String>,
  private val deleteTimeIdState: MutableState<Int?>,
) {

  @Composable
  operator fun invoke(itemScope: LazyItemScope, index: Int) {
    // The cast requires the entry at a rendered index to be a TrainingGroupDto; any other entry
    // throws ClassCastException, and an out-of-range index throws IndexOutOfBoundsException.
    val dto = items[index] as TrainingGroupDto
    Card(
      modifier = Modifier.fillMaxWidth(),
      elevation = ClubSettingsCardElev,
      content = {
        TrainingGroupDetails(
          dto = dto,
          canWrite = canWrite,
          addForGroupIdState = addForGroupIdState,
          newWeekdayState = newWeekdayState,
          newStartState = newStartState,
          newEndState = newEndState,
          languageCode = languageCode,
          weekdayMenuNewState = weekdayMenuNewState,
          scope = scope,
          dependencies = dependencies,
          clubId = clubId,
          errorState = errorState,
          refreshState = refreshState,
          editingState = editingState,
          editWeekdayState = editWeekdayState,
          editStartState = editStartState,
          editEndState = editEndState,
          deleteTimeIdState = deleteTimeIdState,
        )
      },
    )
  }
}

/*
 * Creates a diary date for the club from the new-date dialog's field states, trimming the date and
 * converting both time fields for the API. Only when an id comes back does it close the dialog,
 * clear the group choice and menu, and pass the id on.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun diaryCreateDateAction(
    dependencies: AppDependencies,
    clubId: Int,
    onSelectedEntryId: (Int) -> Unit,
    newDiaryDateStr: MutableState<String>,
    newDiaryStart: MutableState<String>,
    newDiaryEnd: MutableState<String>,
    newDiaryExcludeFromBilling: MutableState<Boolean>,
    showNewDateDialog: MutableState<Boolean>,
    selectedNewDateGroupId: MutableState<Int?>,
    newDateGroupMenuExpanded: MutableState<Boolean>,
) {
    val diaryManager = dependencies.diaryManager
    val newDateId = diaryManager.createDate(
        clubId = clubId,
        date = newDiaryDateStr.value.trim(),
        trainingStart = diaryTimeFieldToApi(newDiaryStart.value),
        trainingEnd = diaryTimeFieldToApi(newDiaryEnd.value),
        excludeFromBilling = newDiaryExcludeFromBilling.value,
    )
    // A null id changes no state, so the dialog stays open with the user's input.
    if (newDateId != null) {
        showNewDateDialog.value = false
        selectedNewDateGroupId.value = null
        newDateGroupMenuExpanded.value = false
        onSelectedEntryId(newDateId)
    }
}

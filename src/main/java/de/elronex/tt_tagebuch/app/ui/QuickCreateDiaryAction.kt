/*
 * Quick-creates a diary date in the next free training slot: it loads the club's training schedule
 * groups, picks a slot whose date is not in existingDiaryDatesNorm, and creates it with billing
 * included. quickCreateBusy is set at the start and reset on every exit path before any toast or
 * callback. Each failure shows a long toast on the main dispatcher.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
import de.elronex.tt_tagebuch.shared.state.LanguageState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun quickCreateDiaryAction(
    dependencies: AppDependencies,
    existingDiaryDatesNorm: Set<String>,
    androidCtx: Context,
    clubId: Int,
    onSelectedEntryId: (Int) -> Unit,
    quickCreateBusy: MutableState<Boolean>,
    languageState: State<LanguageState>,
) {
    quickCreateBusy.value = true
    // Clearing first means the error read after a failed createDate is not left over from an
    // earlier action.
    dependencies.diaryManager.clearError()
    val languageCode = languageState.value.selectedLanguageCode
    val groups = try {
        dependencies.membersManager.trainingScheduleGroups(clubId)
    } catch (e: Throwable) {
        quickCreateBusy.value = false
        // A null or blank exception message falls back to the localized text.
        val msg = e.message?.takeIf { it.isNotBlank() }
            ?: MobileStrings.get(languageCode, "diary.quickCreateFailed", "Der Trainingstag konnte nicht angelegt werden.")
        withContext(Dispatchers.Main) { Toast.makeText(androidCtx, msg, Toast.LENGTH_LONG).show() }
        return
    }
    // Null means no group offers a slot outside the existing dates.
    val slot = findNextQuickDiarySlotAcrossGroups(groups, existingDiaryDatesNorm)

    if (slot == null) {
        quickCreateBusy.value = false
        // The network call above may resume off the main thread; a toast needs the main looper.
        withContext(Dispatchers.Main) {
            Toast.makeText(
                androidCtx,
                MobileStrings.get(languageCode, "diary.quickCreateNoSlot", "Kein freier Trainingstermin gefunden."),
                Toast.LENGTH_LONG,
            ).show()
        }
        return
    }

    val newDateId = dependencies.diaryManager.createDate(
        clubId = clubId,
        date = slot.date,
        trainingStart = diaryTimeFieldToApi(slot.trainingStart),
        trainingEnd = diaryTimeFieldToApi(slot.trainingEnd),
        excludeFromBilling = false,
    )
    // Busy is reset before either outcome, so the UI unblocks whether or not the create succeeded.
    quickCreateBusy.value = false
    if (newDateId != null) {
        onSelectedEntryId(newDateId)
    } else {
        // Uses the manager's error text when present, otherwise the localized fallback.
        val apiMsg = dependencies.diaryManager.state.value.error
        val fallback =
            MobileStrings.get(languageCode, "diary.quickCreateFailed", "Der Trainingstag konnte nicht angelegt werden.")
        withContext(Dispatchers.Main) { Toast.makeText(androidCtx, apiMsg ?: fallback, Toast.LENGTH_LONG).show() }
    }
}

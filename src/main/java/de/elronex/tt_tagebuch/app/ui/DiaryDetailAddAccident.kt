/*
 * Saves a new accident report for a diary entry, then reloads that entry's accident list, while
 * switching busy and error flags held in Compose state.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.AccidentReportDto
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate

internal suspend fun addAccident(
    dependencies: AppDependencies,
    clubId: Int,
    entry: DiaryDate,
    mid: Int,
    desc: String,
    accidentSubmitBusy: MutableState<Boolean>,
    accidentSectionError: MutableState<String?>,
    newAccidentDescription: MutableState<String>,
    accidents: MutableState<List<AccidentReportDto>>,
) {
    accidentSubmitBusy.value = true
    accidentSectionError.value = null
    try {
        dependencies.diaryManager.addAccident(clubId, entry.id, mid, desc)
        // Cleared only after the save returns, so a failed save keeps the typed description.
        newAccidentDescription.value = ""
        val list = dependencies.diaryManager.listAccidents(clubId, entry.id)
        accidents.value = list
    } catch (e: Throwable) {
        // A missing exception message falls back to a fixed German text.
        accidentSectionError.value = e.message ?: "Eintrag konnte nicht gespeichert werden"
    } finally {
        accidentSubmitBusy.value = false
    }
}

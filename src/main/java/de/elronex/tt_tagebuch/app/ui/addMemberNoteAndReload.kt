/*
 * Adds a note for one member on one diary date through the diary manager. The returned note list
 * is then shown. A shared busy flag is set around the call, and any failure goes into the error
 * state instead of being rethrown.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryMemberNoteDto
import de.elronex.tt_tagebuch.shared.api.models.Member

internal suspend fun addMemberNoteAndReload(
    dependencies: AppDependencies,
    clubId: Int,
    entry: DiaryDate,
    sheetMember: Member,
    text: String,
    memberNotesBusy: MutableState<Boolean>,
    memberNotesList: MutableState<List<DiaryMemberNoteDto>>,
    newMemberContextNote: MutableState<String>,
    memberNotesError: MutableState<String?>,
) {
    memberNotesBusy.value = true
    try {
        memberNotesList.value = dependencies.diaryManager.addMemberNote(
            clubId,
            entry.id,
            sheetMember.id,
            text,
        )
        // Clearing the draft only after a successful add keeps the typed text if the call fails.
        newMemberContextNote.value = ""
    } catch (e: Throwable) {
        // A throwable without a message sets the error to null.
        memberNotesError.value = e.message
    } finally {
        memberNotesBusy.value = false
    }
}

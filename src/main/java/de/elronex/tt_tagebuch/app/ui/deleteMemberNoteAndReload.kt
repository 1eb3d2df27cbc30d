/*
 * Deletes one member note on a diary date through the diary manager and shows the note list it
 * returns. The busy flag is set for the duration, and errors are captured rather than thrown.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryMemberNoteDto
import de.elronex.tt_tagebuch.shared.api.models.Member

internal suspend fun deleteMemberNoteAndReload(
    dependencies: AppDependencies,
    clubId: Int,
    entry: DiaryDate,
    sheetMember: Member,
    note: DiaryMemberNoteDto,
    memberNotesBusy: MutableState<Boolean>,
    memberNotesList: MutableState<List<DiaryMemberNoteDto>>,
    memberNotesError: MutableState<String?>,
) {
    memberNotesBusy.value = true
    try {
        // The returned list becomes the shown notes; the note is not removed from the list
        // locally, so the view matches what the manager reports.
        memberNotesList.value = dependencies.diaryManager.deleteMemberNote(
            clubId,
            entry.id,
            sheetMember.id,
            note.id,
        )
    } catch (e: Throwable) {
        memberNotesError.value = e.message
    } finally {
        memberNotesBusy.value = false
    }
}

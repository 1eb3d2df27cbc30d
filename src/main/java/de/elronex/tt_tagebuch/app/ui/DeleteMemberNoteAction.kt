/*
 * Deletes one member note and shows the list the manager returns, or stores the error message,
 * clearing the loading flag in every case.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryMemberNoteDto

internal suspend fun deleteMemberNoteAction(
    dependencies: AppDependencies,
    clubId: Int,
    note: DiaryMemberNoteDto,
    setNotesList: (List<DiaryMemberNoteDto>) -> Unit,
    setNotesError: (String?) -> Unit,
    setNotesLoading: (Boolean) -> Unit
) {
    try {
        val updated = dependencies.membersManager.deleteMemberNote(clubId, note.id)
        setNotesList(updated)
    } catch (e: Throwable) {
        // A null message is passed on as null.
        setNotesError(e.message)
    } finally {
        setNotesLoading(false)
    }
}

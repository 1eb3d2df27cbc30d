/*
 * Saves a member note through the members manager, shows the returned note list and clears the
 * draft; on failure it stores the exception message instead, and the loading flag is reset either
 * way.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryMemberNoteDto
import de.elronex.tt_tagebuch.shared.api.models.Member

internal suspend fun addMemberLevelNoteAndReload(
    dependencies: AppDependencies,
    clubId: Int,
    member: Member,
    text: String,
    notesList: MutableState<List<DiaryMemberNoteDto>>,
    notesDraft: MutableState<String>,
    notesError: MutableState<String?>,
    notesLoading: MutableState<Boolean>,
) {
    try {
        val updated = dependencies.membersManager.addMemberNote(clubId, member.id, text)
        notesList.value = updated
        // Runs only after the save succeeded, so a failed save keeps the typed text.
        notesDraft.value = ""
    } catch (t: Throwable) {
        notesError.value = t.message
    } finally {
        notesLoading.value = false
    }
}

/*
 * Loads one member's notes and tag links for a diary date, along with every diary tag, as three
 * concurrent requests in the caller's scope. Each result is then written into its own Compose
 * state.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryMemberNoteDto
import de.elronex.tt_tagebuch.shared.api.models.DiaryMemberTagLinkDto
import de.elronex.tt_tagebuch.shared.api.models.DiaryTag
import de.elronex.tt_tagebuch.shared.api.models.Member

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.loadDiaryDetails(
    dependencies: AppDependencies,
    clubId: Int,
    entry: DiaryDate,
    member: Member,
    memberNotesList: MutableState<List<DiaryMemberNoteDto>>,
    memberTagsList: MutableState<List<DiaryMemberTagLinkDto>>,
    memberNotesAvailableTags: MutableState<List<DiaryTag>>
) {
    // All three async blocks start before any await, so the requests run at the same time instead
    // of one after another.
    val notesDeferred = async {
        dependencies.diaryManager.listMemberNotes(clubId, entry.id, member.id)
    }
    val tagsDeferred = async {
        dependencies.diaryManager.listMemberTags(clubId, entry.id, member.id)
    }
    val availableTagsDeferred = async {
        loadAllDiaryTags(dependencies)
    }
    // The states are set in a fixed order as each await returns. If an earlier await throws, the
    // later states keep their previous values.
    memberNotesList.value = notesDeferred.await()
    memberTagsList.value = tagsDeferred.await()
    memberNotesAvailableTags.value = availableTagsDeferred.await()
}

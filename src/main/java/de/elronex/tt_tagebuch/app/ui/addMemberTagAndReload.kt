/*
 * Links a tag to a member on a diary date through the diary manager and replaces the member's tag
 * list with the result. The same busy flag and error state used for member notes bracket and
 * report the call.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryMemberTagLinkDto
import de.elronex.tt_tagebuch.shared.api.models.DiaryTag
import de.elronex.tt_tagebuch.shared.api.models.Member

internal suspend fun addMemberTagAndReload(
    dependencies: AppDependencies,
    clubId: Int,
    entry: DiaryDate,
    sheetMember: Member,
    tag: DiaryTag,
    memberNotesBusy: MutableState<Boolean>,
    memberTagsList: MutableState<List<DiaryMemberTagLinkDto>>,
    memberNotesError: MutableState<String?>,
) {
    memberNotesBusy.value = true
    try {
        memberTagsList.value = dependencies.diaryManager.addMemberTag(
            clubId,
            entry.id,
            sheetMember.id,
            tag.id,
        )
    } catch (e: Throwable) {
        // On failure the tag list keeps its previous value and only the exception message is
        // stored.
        memberNotesError.value = e.message
    } finally {
        // This runs on success and failure alike, so the busy flag is cleared whether the call
        // returns or throws.
        memberNotesBusy.value = false
    }
}

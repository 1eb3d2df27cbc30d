/*
 * Unlinks a tag from a member on a diary date and shows the tag list the diary manager returns.
 * Unlike adding, it takes the tag's id directly rather than a tag object.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryMemberTagLinkDto
import de.elronex.tt_tagebuch.shared.api.models.Member

internal suspend fun removeMemberTagAndReload(
    dependencies: AppDependencies,
    clubId: Int,
    entry: DiaryDate,
    sheetMember: Member,
    tid: Int,
    memberNotesBusy: MutableState<Boolean>,
    memberTagsList: MutableState<List<DiaryMemberTagLinkDto>>,
    memberNotesError: MutableState<String?>,
) {
    memberNotesBusy.value = true
    try {
        memberTagsList.value = dependencies.diaryManager.removeMemberTag(
            clubId,
            entry.id,
            sheetMember.id,
            tid,
        )
    } catch (e: Throwable) {
        memberNotesError.value = e.message
    } finally {
        // Cleared in finally so the busy flag is released on both the success and the failure
        // path.
        memberNotesBusy.value = false
    }
}

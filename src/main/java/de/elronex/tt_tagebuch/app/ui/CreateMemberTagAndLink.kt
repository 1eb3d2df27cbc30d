/*
 * Creates a tag by name and links it to one member on one diary date via the diary manager, then
 * writes the results into the shared Compose state.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryMemberTagLinkDto
import de.elronex.tt_tagebuch.shared.api.models.DiaryTag
import de.elronex.tt_tagebuch.shared.api.models.Member
import kotlinx.coroutines.CoroutineScope

internal class CreateMemberTagAndLink(
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val entry: DiaryDate,
    private val sheetMember: Member,
    private val name: String,
    private val memberNotesBusy: MutableState<Boolean>,
    private val memberTagsList: MutableState<List<DiaryMemberTagLinkDto>>,
    private val newMemberContextTagName: MutableState<String>,
    private val memberNotesAvailableTags: MutableState<List<DiaryTag>>,
    private val memberNotesError: MutableState<String?>,
) {
    /**
     * Busy is set first and reset in finally, so it returns to false on success or failure.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        memberNotesBusy.value = true
        try {
            val links = dependencies.diaryManager.createMemberTagAndLink(
                clubId,
                entry.id,
                sheetMember.id,
                name,
            )
            memberTagsList.value = links
            newMemberContextTagName.value = ""
            // Reloaded so the new tag appears among the available tags; if this throws, the new
            // links and the cleared name stay set.
            memberNotesAvailableTags.value = dependencies.diaryManager.listAllDiaryTags()
        } catch (e: Throwable) {
            // A Throwable without a message leaves the error state null.
            memberNotesError.value = e.message
        } finally {
            memberNotesBusy.value = false
        }
    }
}

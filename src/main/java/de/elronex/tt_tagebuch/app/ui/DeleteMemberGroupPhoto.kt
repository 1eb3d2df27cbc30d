/*
 * Deletes one club group photo via the diary manager, then reloads the club's photo list into
 * shared Compose state, with a busy flag held true during both calls.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.MemberGroupPhotoDto
import kotlinx.coroutines.CoroutineScope

internal class DeleteMemberGroupPhoto(
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val ph: MemberGroupPhotoDto,
    private val groupPhotoBusy: MutableState<Boolean>,
    private val groupPhotos: MutableState<List<MemberGroupPhotoDto>>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        groupPhotoBusy.value = true
        try {
            // Errors propagate to the caller; if the delete throws, the list is not reloaded.
            dependencies.diaryManager.deleteMemberGroupPhoto(clubId, ph.id)
            groupPhotos.value = dependencies.diaryManager.listMemberGroupPhotos(clubId)
        } finally {
            groupPhotoBusy.value = false
        }
    }
}

/*
 * Uploads an image picked by Uri as a new group photo for a club, then refreshes the shown photo
 * list. Compose state carries the busy flag, title and description in, and the refreshed list back
 * out.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.MemberGroupPhotoDto

internal class PickGroupPhotoCoroutine(
    private val androidContext: Context,
    private val uri: Uri,
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val groupPhotoBusy: MutableState<Boolean>,
    private val newGroupPhotoTitle: MutableState<String>,
    private val newGroupPhotoDescription: MutableState<String>,
    private val groupPhotos: MutableState<List<MemberGroupPhotoDto>>,
) {
    suspend operator fun invoke() {
        groupPhotoBusy.value = true
        // Failures are swallowed; the busy flag is reset in every case.
        runCatching {
            val bytes =
                androidContext.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                    ?: return@runCatching
            dependencies.diaryManager.uploadMemberGroupPhoto(
                clubId,
                bytes,
                newGroupPhotoTitle.value.ifBlank { "Gruppenfoto" },
                newGroupPhotoDescription.value,
            )
            // This runs only after a successful upload, so a failed upload leaves the old list in
            // place.
            groupPhotos.value = dependencies.diaryManager.listMemberGroupPhotos(clubId)
        }
        groupPhotoBusy.value = false
    }
}

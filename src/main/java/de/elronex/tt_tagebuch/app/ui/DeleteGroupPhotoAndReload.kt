/*
 * Deletes one club group photo through the diary manager, then reloads that club's photo list,
 * with the busy flag set for the whole operation.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.MemberGroupPhotoDto

private suspend fun deleteGroupPhotoAndReload(
    setGroupPhotoBusy: (Boolean) -> Unit,
    dependencies: AppDependencies,
    clubId: Int,
    photoId: Int,
    setGroupPhotos: (List<MemberGroupPhotoDto>) -> Unit,
) {
    setGroupPhotoBusy(true)
    // If the delete throws, the reload is skipped and the exception is caught here, so the busy
    // flag is still reset afterwards.
    runCatching {
        dependencies.diaryManager.deleteMemberGroupPhoto(clubId, photoId)
        setGroupPhotos(dependencies.diaryManager.listMemberGroupPhotos(clubId))
    }
    setGroupPhotoBusy(false)
}

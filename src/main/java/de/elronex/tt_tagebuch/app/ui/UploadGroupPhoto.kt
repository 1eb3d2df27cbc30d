/*
 * Reads an image from a content URI, uploads it with the title and trimmed description, then
 * clears the form fields and reloads the club's photos. The busy flag covers the whole operation,
 * and any exception is passed to setError by its message.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import android.net.Uri

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.MemberGroupPhotoDto

internal suspend fun uploadGroupPhoto(
    setGroupPhotoBusy: (Boolean) -> Unit,
    context: Context,
    uri: Uri,
    dependencies: AppDependencies,
    clubId: Int,
    title: String,
    newGroupPhotoDescription: () -> String,
    setNewGroupPhotoDescription: (String) -> Unit,
    setNewGroupPhotoTitle: (String) -> Unit,
    setGroupPhotos: (List<MemberGroupPhotoDto>) -> Unit,
    setError: (String) -> Unit,
) {
    setGroupPhotoBusy(true)
    runCatching {
        // A null stream leaves the block without uploading or reporting an error, so the form
        // fields keep their values.
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: return@runCatching
        dependencies.diaryManager.uploadMemberGroupPhoto(
            clubId,
            bytes,
            title,
            newGroupPhotoDescription().trim(),
        )
        setNewGroupPhotoTitle("")
        setNewGroupPhotoDescription("")
        setGroupPhotos(dependencies.diaryManager.listMemberGroupPhotos(clubId))
    }.onFailure { setError(it.message ?: it.toString()) }
    setGroupPhotoBusy(false)
}

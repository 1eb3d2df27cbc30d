/*
 * Uploads a cropped portrait for one member, reloads the club's members, and then reports the
 * outcome through shared state. On success it shows a status message and clears the crop selection
 * and preview. On failure it shows an error and leaves the selection and preview as they are. The
 * saving flag is cleared last in both cases.
 */
package de.elronex.tt_tagebuch.app.ui

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member
import kotlinx.coroutines.CoroutineScope

private class PortraitSaver(
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val mid: Int?,
    private val bytes: ByteArray,
    private val makePrimaryDelegate: MutableState<Boolean>,
    private val members: List<Member>,
    private val languageCode: String,
    private val statusMessageDelegate: MutableState<String?>,
    private val selectionStartDelegate: MutableState<Offset?>,
    private val selectionRectDelegate: MutableState<Rect?>,
    private val isDraggingDelegate: MutableState<Boolean>,
    private val previewBytesDelegate: MutableState<ByteArray?>,
    private val previewBitmapDelegate: MutableState<Bitmap?>,
    private val errorMessageDelegate: MutableState<String?>,
    private val savingDelegate: MutableState<Boolean>,
) : suspend CoroutineScope.() -> Unit {
    /**
     * Errors from the upload or the reload are caught by runCatching, including cancellation, so
     * they still reach the last line that clears the saving flag.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val result =
            runCatching {
                // A null mid makes !! throw here, before any upload, and the error is reported
                // through onFailure. isPrimary is read from the toggle at the moment of the call.
                dependencies.membersManager.uploadMemberPortrait(
                    clubId = clubId,
                    memberId = mid!!,
                    imageBytes = bytes,
                    isPrimary = makePrimaryDelegate.value,
                )
                // The reload runs only after the upload returns. If the reload throws, the save is
                // reported as failed even though the upload call already completed.
                dependencies.membersManager.loadMembers(clubId = clubId)
            }
        // The name is taken from the members list given at construction, not from the reloaded
        // one. An id missing from that list, or a null mid, gives the generic message.
        val member = members.firstOrNull { it.id == mid }
        result
            .onSuccess {
                val successMessage =
                    member?.let {
                        localizedString(
                            languageCode = languageCode,
                            key = "members.groupCropSavedFor",
                            fallback = "Foto gespeichert für ${it.firstName} ${it.lastName}.",
                        )
                    } ?: localizedString(
                        languageCode = languageCode,
                        key = "members.groupCropSaved",
                        fallback = "Foto gespeichert.",
                    )
                statusMessageDelegate.value = successMessage
                resetSelection(
                    selectionStartDelegate,
                    selectionRectDelegate,
                    isDraggingDelegate,
                    previewBytesDelegate,
                    previewBitmapDelegate,
                )
            }
            .onFailure {
                // The exception's own message takes priority. The localized text is used only when
                // the message is null.
                errorMessageDelegate.value = it.message ?: localizedString(languageCode, "members.groupCropSaveError", "Speichern fehlgeschlagen.")
            }
        savingDelegate.value = false
    }
}

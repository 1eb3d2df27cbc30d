/*
 * Uploads an image picked by Uri as the portrait of member mid in a club, then reloads that club's
 * members. The pending portrait id marks the member awaiting this upload and is reset when the
 * attempt ends.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies

internal class PickMemberPortraitCoroutine(
    private val androidContext: Context,
    private val uri: Uri,
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val mid: Int,
    private val pendingMemberPortraitId: MutableState<Int?>,
    private val onError: (String) -> Unit,
) {
    suspend operator fun invoke() {
        // A failure goes to onError; the pending id is cleared in every case.
        runCatching {
            val bytes =
                androidContext.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                    ?: return@runCatching
            dependencies.membersManager.uploadMemberPortrait(clubId, mid, bytes)
            dependencies.membersManager.loadMembers(clubId)
        }.onFailure { onError(it.message ?: it.toString()) }
        pendingMemberPortraitId.value = null
    }
}

/*
 * Fetches a club's member group photos by its club id.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.MemberGroupPhotoDto

internal suspend fun loadMemberGroupPhotos(
    dependencies: AppDependencies,
    clubId: Int,
): List<MemberGroupPhotoDto> = try {
    dependencies.diaryManager.listMemberGroupPhotos(clubId)
} catch (_: Throwable) {
    emptyList()
}

/*
 * Removes a tag by its id through the diary manager; the diary date itself is not used.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryTag

internal suspend fun removeDiaryTag(
    dependencies: AppDependencies,
    clubId: Int,
    tag: DiaryTag,
) {
    dependencies.diaryManager.removeTag(clubId, tag.id)
}

/*
 * Fetches every diary tag from the diary manager, with no club or date filter.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryTag

internal suspend fun loadAllDiaryTags(dependencies: AppDependencies): List<DiaryTag> {
    return dependencies.diaryManager.listAllDiaryTags()
}

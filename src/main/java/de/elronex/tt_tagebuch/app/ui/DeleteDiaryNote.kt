/*
 * Deletes one diary note by its id through the diary manager, and any exception reaches the
 * caller.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryNote

internal suspend fun deleteDiaryNote(
    dependencies: AppDependencies,
    clubId: Int,
    noteEntry: DiaryNote,
) {
    dependencies.diaryManager.deleteNote(clubId, noteEntry.id)
}

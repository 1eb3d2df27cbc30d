package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun deleteDiaryDate(
    dependencies: AppDependencies,
    clubId: Int,
    diaryDateId: Int,
    onDateDeleted: () -> Unit,
) {
    // If deleteDate throws, the exception propagates and onDateDeleted is never called.
    dependencies.diaryManager.deleteDate(clubId, diaryDateId)
    // Only report the deletion when the manager recorded no error.
    if (dependencies.diaryManager.state.value.error == null) {
        onDateDeleted()
    }
}

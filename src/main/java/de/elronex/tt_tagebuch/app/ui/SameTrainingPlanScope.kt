/*
 * Orders diary activity items by passing each comparison unchanged to diaryPlanItemComparator, as
 * a reusable Comparator object.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem

internal object SameTrainingPlanScope : Comparator<DiaryDateActivityItem> {
    override fun compare(
        a: DiaryDateActivityItem,
        b: DiaryDateActivityItem,
    ): Int = diaryPlanItemComparator(a, b)
}

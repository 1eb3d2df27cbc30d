package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.models.GroupActivitySummary

/** Diary detail lambda that forwards its captured state and the given summary to [diaryDetailStep1409]. */
class DiaryDetailLambda183(
    val first: MutableState<*>,
) : (GroupActivitySummary) -> Unit {

    /**
     * The holder is captured, not its value, so each call sees whatever it holds at that moment.
     */
    override fun invoke(summary: GroupActivitySummary) {
        return diaryDetailStep1409(first, summary)
    }

    companion object {
        fun create(first: MutableState<*>): DiaryDetailLambda183 = DiaryDetailLambda183(first)
    }
}

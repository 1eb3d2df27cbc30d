package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

/** Diary detail lambda that forwards its captured state to [diaryDetailStep1475]. */
class DiaryDetailLambda195(
    val first: MutableState<*>,
    val second: MutableState<*>,
) : () -> Unit {

    override fun invoke() {
        // Nothing comes from the caller; the step works on the two captured holders alone.
        return diaryDetailStep1475(first, second)
    }

    companion object {
        fun create(first: MutableState<*>, second: MutableState<*>): DiaryDetailLambda195 {
            return DiaryDetailLambda195(first, second)
        }
    }
}

package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

/** Diary detail lambda that forwards its captured state to [diaryDetailStep1446]. */
class DiaryDetailLambda190(
    val first: MutableState<*>,
    val second: MutableState<*>,
) : () -> Unit {

    override fun invoke() {
        // This takes no input of its own; all effect goes through the two captured holders.
        return diaryDetailStep1446(first, second)
    }

    companion object {
        fun create(first: MutableState<*>, second: MutableState<*>): DiaryDetailLambda190 {
            return DiaryDetailLambda190(first, second)
        }
    }
}

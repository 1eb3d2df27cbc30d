package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

/** Diary detail lambda that forwards its captured state to [diaryDetailStep1419]. */
class DiaryDetailLambda185(
    val first: MutableState<*>,
    val second: MutableState<*>,
) : () -> Unit {

    override fun invoke() {
        // No argument comes from the caller; the step acts only on the two captured holders.
        return diaryDetailStep1419(first, second)
    }

    companion object {
        fun create(first: MutableState<*>, second: MutableState<*>): DiaryDetailLambda185 =
            DiaryDetailLambda185(first, second)
    }
}

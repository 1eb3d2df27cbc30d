/*
 * Turns three states into a no-argument callback. Each invoke hands them, in constructor order, to
 * diaryDetailStep1519.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

/** Diary detail lambda that forwards its captured state to [diaryDetailStep1519]. */
class DiaryDetailLambda200(
    val first: MutableState<*>,
    val second: MutableState<*>,
    val third: MutableState<*>,
) : () -> Unit {

    override fun invoke() {
        // No value arrives with the call, so the step works only on the captured states and
        // whatever they hold at that moment.
        return diaryDetailStep1519(first, second, third)
    }

    companion object {
        fun create(
            first: MutableState<*>,
            second: MutableState<*>,
            third: MutableState<*>,
        ): DiaryDetailLambda200 {
            return DiaryDetailLambda200(first, second, third)
        }
    }
}

/*
 * Turns an AppDependencies, an index, a DiaryDate and three states into an (Int) -> Unit callback.
 * Each call hands the captured values, then the incoming Int, to diaryDetailStep1407.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate

/** Diary detail lambda that forwards its captured state and the given value to [diaryDetailStep1407]. */
class DiaryDetailLambda182(
    val dependencies: AppDependencies,
    val index: Int,
    val date: DiaryDate,
    val first: MutableState<*>,
    val second: MutableState<*>,
    val third: MutableState<*>,
) : (Int) -> Unit {

    override fun invoke(value: Int) {
        // The three MutableState<*> fields share one type, so passing them in another order would
        // still compile but would feed the wrong state to each slot.
        return diaryDetailStep1407(dependencies, index, date, first, second, third, value)
    }

    companion object {
        fun create(
            dependencies: AppDependencies,
            index: Int,
            date: DiaryDate,
            first: MutableState<*>,
            second: MutableState<*>,
            third: MutableState<*>,
        ): DiaryDetailLambda182 {
            return DiaryDetailLambda182(dependencies, index, date, first, second, third)
        }
    }
}

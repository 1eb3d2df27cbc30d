/*
 * Keeps a flag, AppDependencies, an index, an activity item and four states. When run as
 * composable content, it forwards them with the Composer and the changed flags to
 * diaryDetailStep1438.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem

/** Composable diary detail lambda that forwards its captured state to [diaryDetailStep1438]. */
class DiaryDetailLambda187(
    val flag: Boolean,
    val dependencies: AppDependencies,
    val index: Int,
    val item: DiaryDateActivityItem,
    val first: MutableState<*>,
    val second: MutableState<*>,
    val third: MutableState<*>,
    val fourth: MutableState<*>,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // With four MutableState<*> arguments in a row, the compiler cannot catch a swapped pair,
        // so this order must match the step's parameter list by hand.
        return diaryDetailStep1438(
            flag, dependencies, index, item, first, second, third, fourth, composer, changed,
        )
    }

    companion object {
        /**
         * Each call builds a new instance. As a plain class, two instances built from equal
         * arguments compare unequal.
         */
        fun create(
            flag: Boolean,
            dependencies: AppDependencies,
            index: Int,
            item: DiaryDateActivityItem,
            first: MutableState<*>,
            second: MutableState<*>,
            third: MutableState<*>,
            fourth: MutableState<*>,
        ): DiaryDetailLambda187 {
            return DiaryDetailLambda187(flag, dependencies, index, item, first, second, third, fourth)
        }
    }
}

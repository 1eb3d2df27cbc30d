/*
 * Gathers a flag, AppDependencies, an index, an activity item, a DiaryDate and six states into
 * (Composer, Int) -> Unit content. Each invocation passes all eleven values, then the Composer and
 * the changed flags, to diaryDetailStep1467.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem

/** Composable diary detail lambda that forwards its captured state to [diaryDetailStep1467]. */
class DiaryDetailLambda193(
    val flag: Boolean,
    val dependencies: AppDependencies,
    val index: Int,
    val item: DiaryDateActivityItem,
    val date: DiaryDate,
    val first: MutableState<*>,
    val second: MutableState<*>,
    val third: MutableState<*>,
    val fourth: MutableState<*>,
    val fifth: MutableState<*>,
    val sixth: MutableState<*>,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // The states are shared references, so whatever the step writes into them is seen by every
        // other holder of the same MutableState objects.
        return diaryDetailStep1467(
            flag, dependencies, index, item, date, first, second, third, fourth, fifth, sixth, composer, changed,
        )
    }

    companion object {
        /**
         * Parameters mirror the constructor one for one, so adding a captured value means changing
         * the constructor, create, invoke and the step together.
         */
        fun create(
            flag: Boolean,
            dependencies: AppDependencies,
            index: Int,
            item: DiaryDateActivityItem,
            date: DiaryDate,
            first: MutableState<*>,
            second: MutableState<*>,
            third: MutableState<*>,
            fourth: MutableState<*>,
            fifth: MutableState<*>,
            sixth: MutableState<*>,
        ): DiaryDetailLambda193 {
            // Nothing is validated or copied; the arguments are stored as given.
            return DiaryDetailLambda193(
                flag, dependencies, index, item, date, first, second, third, fourth, fifth, sixth,
            )
        }
    }
}

/*
 * Bundles a flag, AppDependencies, an activity item, an index, a DiaryDate and ten states into
 * composable content. Invoking it sends all fifteen values, then the Composer and the changed
 * flags, to diaryDetailStep1514.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem

/** Composable diary detail lambda that forwards its captured state to [diaryDetailStep1514]. */
class DiaryDetailLambda197(
    val flag: Boolean,
    val dependencies: AppDependencies,
    val item: DiaryDateActivityItem,
    val index: Int,
    val date: DiaryDate,
    val first: MutableState<*>,
    val second: MutableState<*>,
    val third: MutableState<*>,
    val fourth: MutableState<*>,
    val fifth: MutableState<*>,
    val sixth: MutableState<*>,
    val seventh: MutableState<*>,
    val eighth: MutableState<*>,
    val ninth: MutableState<*>,
    val tenth: MutableState<*>,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // Here item comes before index, the reverse of DiaryDetailLambda193. Each class must
        // follow its own step's signature, so argument orders cannot be copied between them.
        return diaryDetailStep1514(
            flag, dependencies, item, index, date, first, second, third, fourth, fifth, sixth, seventh,
            eighth, ninth, tenth, composer, changed,
        )
    }

    companion object {
        /**
         * The argument order matches the constructor. With ten states of one type, a mismatch
         * between create and the constructor would still compile and would silently reorder state.
         */
        fun create(
            flag: Boolean,
            dependencies: AppDependencies,
            item: DiaryDateActivityItem,
            index: Int,
            date: DiaryDate,
            first: MutableState<*>,
            second: MutableState<*>,
            third: MutableState<*>,
            fourth: MutableState<*>,
            fifth: MutableState<*>,
            sixth: MutableState<*>,
            seventh: MutableState<*>,
            eighth: MutableState<*>,
            ninth: MutableState<*>,
            tenth: MutableState<*>,
        ): DiaryDetailLambda197 {
            // Values are stored as given, without copies, so the states stay shared with the
            // caller.
            return DiaryDetailLambda197(
                flag, dependencies, item, index, date, first, second, third, fourth, fifth, sixth, seventh,
                eighth, ninth, tenth,
            )
        }
    }
}

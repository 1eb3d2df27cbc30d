/*
 * Captures an activity item, a flag and eleven states as (Composer, Int) -> Unit content. Each run
 * passes all thirteen values, then the Composer and the changed flags, to diaryDetailStep1511.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem

/** Composable diary detail lambda that forwards its captured state to [diaryDetailStep1511]. */
class DiaryDetailLambda196(
    val item: DiaryDateActivityItem,
    val flag: Boolean,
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
    val eleventh: MutableState<*>,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // The eleven MutableState<*> arguments share one type, so only their position tells the
        // step which is which. Inserting or dropping one shifts every later state into the wrong
        // parameter.
        return diaryDetailStep1511(
            item, flag, first, second, third, fourth, fifth, sixth, seventh, eighth, ninth, tenth,
            eleventh, composer, changed,
        )
    }

    companion object {
        /**
         * The factory just forwards to the constructor and gives a new instance each time. The
         * class is not a data class, so equality between instances is identity.
         */
        fun create(
            item: DiaryDateActivityItem,
            flag: Boolean,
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
            eleventh: MutableState<*>,
        ): DiaryDetailLambda196 {
            return DiaryDetailLambda196(
                item, flag, first, second, third, fourth, fifth, sixth, seventh, eighth, ninth, tenth,
                eleventh,
            )
        }
    }
}

/*
 * Captures an activity item, a flag and four states. Invoking it as composable content sends them,
 * then the Composer and the changed flags, to diaryDetailStep1464.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem

/** Composable diary detail lambda that forwards its captured state to [diaryDetailStep1464]. */
class DiaryDetailLambda192(
    val item: DiaryDateActivityItem,
    val flag: Boolean,
    val first: MutableState<*>,
    val second: MutableState<*>,
    val third: MutableState<*>,
    val fourth: MutableState<*>,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // This class only holds the states; with the * projection it cannot assign their values
        // itself.
        return diaryDetailStep1464(item, flag, first, second, third, fourth, composer, changed)
    }

    companion object {
        /**
         * Returns a fresh instance on every call, with no caching.
         */
        fun create(
            item: DiaryDateActivityItem,
            flag: Boolean,
            first: MutableState<*>,
            second: MutableState<*>,
            third: MutableState<*>,
            fourth: MutableState<*>,
        ): DiaryDetailLambda192 {
            return DiaryDetailLambda192(item, flag, first, second, third, fourth)
        }
    }
}

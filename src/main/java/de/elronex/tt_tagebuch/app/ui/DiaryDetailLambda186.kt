/*
 * Holds an activity item, three states and two lists as (Composer, Int) -> Unit content. When
 * Compose runs it, diaryDetailStep1435 receives all six values followed by the Composer and the
 * changed flags.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem

/** Composable diary detail lambda that forwards its captured state to [diaryDetailStep1435]. */
class DiaryDetailLambda186(
    val item: DiaryDateActivityItem,
    val first: MutableState<*>,
    val items: List<*>,
    val second: MutableState<*>,
    val third: MutableState<*>,
    val otherItems: List<*>,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // Both lists are List<*>, so nothing here reads or checks their elements; they reach the
        // step exactly as captured.
        return diaryDetailStep1435(item, first, items, second, third, otherItems, composer, changed)
    }

    companion object {
        fun create(
            item: DiaryDateActivityItem,
            first: MutableState<*>,
            items: List<*>,
            second: MutableState<*>,
            third: MutableState<*>,
            otherItems: List<*>,
        ): DiaryDetailLambda186 {
            return DiaryDetailLambda186(item, first, items, second, third, otherItems)
        }
    }
}

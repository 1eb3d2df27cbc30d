/*
 * Carries two states into diaryDetailStep1441 when Compose invokes it as (Composer, Int) content,
 * adding the Composer and the changed flags after them.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

/** Composable diary detail lambda that forwards its captured state to [diaryDetailStep1441]. */
class DiaryDetailLambda189(
    val first: MutableState<*>,
    val second: MutableState<*>,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // changed is passed on unaltered, leaving any skip decision to the callee.
        return diaryDetailStep1441(first, second, composer, changed)
    }

    companion object {
        fun create(first: MutableState<*>, second: MutableState<*>): DiaryDetailLambda189 {
            return DiaryDetailLambda189(first, second)
        }
    }
}

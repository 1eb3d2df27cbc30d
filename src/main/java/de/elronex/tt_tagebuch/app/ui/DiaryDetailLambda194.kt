/*
 * Holds a flag and two states. Run as composable content, it forwards them with the Composer and
 * the changed flags to diaryDetailStep1470.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

/** Composable diary detail lambda that forwards its captured state to [diaryDetailStep1470]. */
class DiaryDetailLambda194(
    val flag: Boolean,
    val first: MutableState<*>,
    val second: MutableState<*>,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // The flag is fixed at construction, so a different value needs a new instance from
        // create.
        return diaryDetailStep1470(flag, first, second, composer, changed)
    }

    companion object {
        fun create(flag: Boolean, first: MutableState<*>, second: MutableState<*>): DiaryDetailLambda194 {
            return DiaryDetailLambda194(flag, first, second)
        }
    }
}

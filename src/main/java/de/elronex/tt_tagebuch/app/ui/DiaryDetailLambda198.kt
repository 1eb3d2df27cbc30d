/*
 * Keeps a flag and two states. When run as composable content, it forwards them with the Composer
 * and the changed flags to diaryDetailStep1517.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

/** Composable diary detail lambda that forwards its captured state to [diaryDetailStep1517]. */
class DiaryDetailLambda198(
    val flag: Boolean,
    val first: MutableState<*>,
    val second: MutableState<*>,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // Because both states are MutableState<*>, this class can pass them on but cannot assign a
        // value through them.
        return diaryDetailStep1517(flag, first, second, composer, changed)
    }

    companion object {
        fun create(flag: Boolean, first: MutableState<*>, second: MutableState<*>): DiaryDetailLambda198 {
            return DiaryDetailLambda198(flag, first, second)
        }
    }
}

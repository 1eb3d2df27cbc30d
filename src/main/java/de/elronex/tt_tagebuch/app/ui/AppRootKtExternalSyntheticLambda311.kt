/*
 * Captures two MutableState references as a Composer-and-changed function. Invoke forwards both
 * states, first before second, then the composer and the changed bitmask, to the named builder
 * without reading either state.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

class AppRootKtExternalSyntheticLambda311(
    @JvmField val firstState: MutableState<*>,
    @JvmField val secondState: MutableState<*>
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        return DiaryDetailScreenLambda1561Lambda1560Lambda1195Lambda1194(this.firstState, this.secondState, composer, changed)
    }

    companion object {
        @JvmStatic
        fun create(firstState: MutableState<*>, secondState: MutableState<*>): AppRootKtExternalSyntheticLambda311 =
            AppRootKtExternalSyntheticLambda311(firstState, secondState)
    }
}

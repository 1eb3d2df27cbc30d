/*
 * Row-content function built from one MutableState. Invoke passes that state, then the RowScope,
 * Composer and changed bitmask, to the named builder. The scope arrives there as a plain argument
 * rather than as a receiver.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

class AppRootKtExternalSyntheticLambda314(
    @JvmField val state: MutableState<*>
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        return DiaryDetailScreenLambda1561Lambda1560Lambda1202(this.state, scope, composer, changed)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppRootKtExternalSyntheticLambda314 = AppRootKtExternalSyntheticLambda314(state)
    }
}

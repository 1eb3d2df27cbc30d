/*
 * Captures a list and two MutableState references and serves as column content. The list is
 * star-projected, so this class reads nothing from it. Invoke passes the same list reference, both
 * states, and the ColumnScope, Composer and bitmask, in that order, to the named builder. The list
 * is handed on by reference and is not copied.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

class AppRootKtExternalSyntheticLambda301(
    @JvmField val items: List<*>,
    @JvmField val firstState: MutableState<*>,
    @JvmField val secondState: MutableState<*>
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        return DiaryDetailScreenLambda1561Lambda1560Lambda1144Lambda1143(this.items, this.firstState, this.secondState, scope, composer, changed)
    }

    companion object {
        @JvmStatic
        fun create(
            items: List<*>,
            firstState: MutableState<*>,
            secondState: MutableState<*>
        ): AppRootKtExternalSyntheticLambda301 = AppRootKtExternalSyntheticLambda301(items, firstState, secondState)
    }
}

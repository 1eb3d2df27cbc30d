/*
 * Captures one MutableState and, on a no-argument call, hands that same reference to the named
 * DiaryDetailScreen handler.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class AppRootKtExternalSyntheticLambda304(
    @JvmField val state: MutableState<*>
) : Function0<Unit> {
    override fun invoke() {
        return DiaryDetailScreenLambda1561Lambda1560Lambda1150Lambda1149(this.state)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppRootKtExternalSyntheticLambda304 = AppRootKtExternalSyntheticLambda304(state)
    }
}

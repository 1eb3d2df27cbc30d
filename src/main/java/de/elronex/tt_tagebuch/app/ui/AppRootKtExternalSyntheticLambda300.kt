/*
 * Captures one MutableState and, on a no-argument call, passes that same reference unchanged to
 * the named DiaryDetailScreen handler.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class AppRootKtExternalSyntheticLambda300(
    @JvmField val state: MutableState<*>
) : Function0<Unit> {
    override fun invoke() {
        return DiaryDetailScreenLambda1561Lambda1560Lambda1144Lambda1138Lambda1137(this.state)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppRootKtExternalSyntheticLambda300 = AppRootKtExternalSyntheticLambda300(state)
    }
}

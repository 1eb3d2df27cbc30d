/*
 * Captures one MutableState and, on a no-argument call, forwards that same reference unchanged to
 * the named DiaryDetailScreen handler.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class AppRootKtExternalSyntheticLambda312(
    @JvmField val state: MutableState<*>
) : Function0<Unit> {
    override fun invoke() {
        return DiaryDetailScreenLambda1561Lambda1560Lambda1197Lambda1196(this.state)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppRootKtExternalSyntheticLambda312 = AppRootKtExternalSyntheticLambda312(state)
    }
}

/*
 * Captures one MutableState and, on a no-argument call, forwards that same reference to the named
 * DiaryDetailScreen handler without reading it.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class AppRootKtExternalSyntheticLambda297(@JvmField val state: MutableState<*>) : Function0<Unit> {
    override fun invoke() {
        return DiaryDetailScreenLambda1561Lambda1560Lambda1144Lambda1135Lambda1134(this.state)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppRootKtExternalSyntheticLambda297 = AppRootKtExternalSyntheticLambda297(state)
    }
}

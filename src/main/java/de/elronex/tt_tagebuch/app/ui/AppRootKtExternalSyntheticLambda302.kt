/*
 * Turns a one-String callback into a call on the named handler. It passes the captured
 * MutableState first and the received value second, without checking or storing the value.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class AppRootKtExternalSyntheticLambda302(@JvmField val state: MutableState<*>) : Function1<String, Unit> {
    override fun invoke(value: String) {
        return DiaryDetailScreenLambda1561Lambda1560Lambda1146Lambda1145(this.state, value)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppRootKtExternalSyntheticLambda302 = AppRootKtExternalSyntheticLambda302(state)
    }
}

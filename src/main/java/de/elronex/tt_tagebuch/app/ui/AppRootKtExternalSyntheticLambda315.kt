/*
 * Turns a one-String callback into a call on the named handler. It passes the captured
 * MutableState first and the received text second, unchanged and unstored.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class AppRootKtExternalSyntheticLambda315(@JvmField val state: MutableState<*>) : Function1<String, Unit> {
    override fun invoke(value: String) {
        return DiaryDetailScreenLambda1561Lambda1560Lambda1207Lambda1204Lambda1203(this.state, value)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppRootKtExternalSyntheticLambda315 = AppRootKtExternalSyntheticLambda315(state)
    }
}

/*
 * Accepts a List<String> on each call and forwards it, together with the captured MutableState, to
 * the named handler. The list is passed by reference, and this class makes no copy.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class AppRootKtExternalSyntheticLambda305(
    @JvmField val state: MutableState<*>
) : Function1<List<String>, Unit> {
    override fun invoke(values: List<String>) {
        return DiaryDetailScreenLambda1561Lambda1560Lambda1152Lambda1151(this.state, values)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppRootKtExternalSyntheticLambda305 = AppRootKtExternalSyntheticLambda305(state)
    }
}

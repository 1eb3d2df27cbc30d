/*
 * Captures one MutableState and forwards it to the named DiaryDetailScreen handler on a
 * no-argument call. It keeps no other state and returns Unit.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class AppRootKtExternalSyntheticLambda293(
    @JvmField val state: MutableState<*>
) : Function0<Unit> {
    override fun invoke() {
        return DiaryDetailScreenLambda1561Lambda1560Lambda1124Lambda1123(this.state)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppRootKtExternalSyntheticLambda293 = AppRootKtExternalSyntheticLambda293(state)
    }
}

/*
 * Holds one MutableState reference. On a no-argument call it hands that same reference to the
 * named DiaryDetailScreen handler, so the state object is shared and not copied.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class AppRootKtExternalSyntheticLambda291(
    @JvmField val state: MutableState<*>
) : Function0<Unit> {
    override fun invoke() {
        return DiaryDetailScreenLambda1561Lambda1560Lambda1122Lambda1121Lambda1120Lambda1119Lambda1111Lambda1110(this.state)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppRootKtExternalSyntheticLambda291 = AppRootKtExternalSyntheticLambda291(state)
    }
}

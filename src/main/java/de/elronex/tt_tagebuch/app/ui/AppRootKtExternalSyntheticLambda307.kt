/*
 * Captures two MutableState references and, on a no-argument call, passes both to the named
 * handler, first then second. Both have the type MutableState<*>, so swapping them at create would
 * compile but hand them over in reverse order.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class AppRootKtExternalSyntheticLambda307(
    @JvmField val firstState: MutableState<*>,
    @JvmField val secondState: MutableState<*>
) : Function0<Unit> {
    override fun invoke() {
        return DiaryDetailScreenLambda1561Lambda1560Lambda1195Lambda1154Lambda1153(this.firstState, this.secondState)
    }

    companion object {
        @JvmStatic
        fun create(firstState: MutableState<*>, secondState: MutableState<*>): AppRootKtExternalSyntheticLambda307 =
            AppRootKtExternalSyntheticLambda307(firstState, secondState)
    }
}

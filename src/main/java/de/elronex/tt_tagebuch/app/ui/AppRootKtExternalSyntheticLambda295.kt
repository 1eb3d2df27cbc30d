/*
 * Adapts a one-argument LayoutCoordinates callback. Each call passes the captured MutableState and
 * the received coordinates to the named handler, and the coordinates are not stored here.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

class AppRootKtExternalSyntheticLambda295(
    @JvmField val state: MutableState<*>
) : Function1<LayoutCoordinates, Unit> {
    override fun invoke(coordinates: LayoutCoordinates) {
        return DiaryDetailScreenLambda1561Lambda1560Lambda1126Lambda1125(this.state, coordinates)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppRootKtExternalSyntheticLambda295 = AppRootKtExternalSyntheticLambda295(state)
    }
}

/*
 * Adapts a one-argument LayoutCoordinates callback. Each call passes the captured MutableState and
 * the received coordinates to the named handler, and nothing is kept between calls.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

class AppRootKtExternalSyntheticLambda313(
    @JvmField val state: MutableState<*>
) : Function1<LayoutCoordinates, Unit> {
    override fun invoke(coordinates: LayoutCoordinates) {
        return DiaryDetailScreenLambda1561Lambda1560Lambda1199Lambda1198(this.state, coordinates)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppRootKtExternalSyntheticLambda313 = AppRootKtExternalSyntheticLambda313(state)
    }
}

/*
 * Bundles one MutableState into a one-argument function: each call casts its argument to
 * LayoutCoordinates and returns whatever
 * `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1227$lambda$1226` gives back for that state
 * and those coordinates.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

class `AppRootKt$$ExternalSyntheticLambda100`(state: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*> = state

    /**
     * A null or non-LayoutCoordinates argument makes the cast throw before the target runs.
     */
    override fun invoke(o: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1227$lambda$1226`(this.`f$0`, o as LayoutCoordinates)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda100` {
            return `AppRootKt$$ExternalSyntheticLambda100`(state)
        }
    }
}

/*
 * Captures three MutableState references and, when called with a scope, a Composer and an Int,
 * passes the states first and then those arguments, cast to ColumnScope, Composer and Int, to a
 * DiaryDetailScreen helper in AppRootKt.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

// Forwards to the matching lambda body in AppRootKt.
class `AppRootKt$$ExternalSyntheticLambda145`(
    @JvmField val `f$0`: MutableState<*>,
    @JvmField val `f$1`: MutableState<*>,
    @JvmField val `f$2`: MutableState<*>
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        // create(state, state1, state2) maps to f$0, f$1 and f$2, and that order reaches the
        // helper unchanged.
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1328$lambda$1327`(`f$0`, `f$1`, `f$2`, scope as ColumnScope, composer as Composer, changed as Int)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda145` {
            return `AppRootKt$$ExternalSyntheticLambda145`(state, state1, state2)
        }
    }
}

/*
 * Captures three MutableState references and acts as a three-argument function: it passes the
 * states, then the arguments cast to ColumnScope, Composer and Int, to a DiaryDetailScreen helper
 * in AppRootKt.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

// Forwards to the matching lambda body in AppRootKt.
class `AppRootKt$$ExternalSyntheticLambda138`(
    @JvmField val `f$0`: MutableState<*>,
    @JvmField val `f$1`: MutableState<*>,
    @JvmField val `f$2`: MutableState<*>
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        // All three fields share the type MutableState<*>, so passing them in the wrong order
        // would still compile; f$0, f$1 and f$2 must match create's state, state1 and state2.
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1310$lambda$1309`(`f$0`, `f$1`, `f$2`, scope as ColumnScope, composer as Composer, changed as Int)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda138` {
            return `AppRootKt$$ExternalSyntheticLambda138`(state, state1, state2)
        }
    }
}

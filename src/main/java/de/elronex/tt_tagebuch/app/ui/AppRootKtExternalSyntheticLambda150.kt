/*
 * Closes over one MutableState and, when called with a scope, a Composer and an Int, passes the
 * state and those arguments, cast to RowScope, Composer and Int, to a DiaryDetailScreen helper in
 * AppRootKt.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

// Forwards to the matching lambda body in AppRootKt.
class `AppRootKt$$ExternalSyntheticLambda150`(@JvmField val `f$0`: MutableState<*>) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        // Casts run in argument order, so a bad scope throws before the Composer or Int is
        // checked.
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1343$lambda$1340`(`f$0`, scope as RowScope, composer as Composer, changed as Int)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda150` {
            return `AppRootKt$$ExternalSyntheticLambda150`(state)
        }
    }
}

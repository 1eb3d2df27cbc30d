/*
 * Binds a String and, when invoked with a scope, a Composer and an Int, passes the string first
 * and the three cast arguments after it to a DiaryDetailScreen helper in AppRootKt.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer

// Forwards to the matching lambda body in AppRootKt.
class `AppRootKt$$ExternalSyntheticLambda136`(@JvmField val `f$0`: String) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        // The three arguments must be a RowScope, a Composer and a non-null Int, in that order, or
        // a cast throws.
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1310$lambda$1300`(`f$0`, scope as RowScope, composer as Composer, changed as Int)
    }

    companion object {
        @JvmStatic
        fun create(s: String): `AppRootKt$$ExternalSyntheticLambda136` {
            return `AppRootKt$$ExternalSyntheticLambda136`(s)
        }
    }
}

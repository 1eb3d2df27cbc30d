/*
 * Binds one String and, as a three-argument function, sends that string plus a RowScope, a
 * Composer and an Int to a DiaryDetailScreen helper in AppRootKt.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer

// Forwards to the matching lambda body in AppRootKt.
class `AppRootKt$$ExternalSyntheticLambda141`(@JvmField val `f$0`: String) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        // A null or wrongly typed argument in any position makes its cast throw.
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1328$lambda$1320`(`f$0`, scope as RowScope, composer as Composer, changed as Int)
    }

    companion object {
        @JvmStatic
        fun create(s: String): `AppRootKt$$ExternalSyntheticLambda141` {
            return `AppRootKt$$ExternalSyntheticLambda141`(s)
        }
    }
}

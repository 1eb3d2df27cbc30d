/*
 * Holds one MutableState and, whenever called without arguments, passes it to a DiaryDetailScreen
 * helper in AppRootKt and returns that helper's result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

// Forwards to the matching lambda body in AppRootKt.
class `AppRootKt$$ExternalSyntheticLambda140`(@JvmField val `f$0`: MutableState<*>) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1328$lambda$1319$lambda$1318`(`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda140` {
            // Returns a new wrapper on every call.
            return `AppRootKt$$ExternalSyntheticLambda140`(state)
        }
    }
}

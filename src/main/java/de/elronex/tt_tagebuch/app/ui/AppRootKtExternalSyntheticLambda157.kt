/*
 * Captures one MutableState and forwards each single-argument call, with the argument cast to
 * String, to a DiaryDetailScreen helper in AppRootKt.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

// Forwards to the matching lambda body in AppRootKt.
class `AppRootKt$$ExternalSyntheticLambda157`(@JvmField val `f$0`: MutableState<*>) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        // A null or non-String argument throws before the helper runs.
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1358$lambda$1355$lambda$1354`(`f$0`, value as String)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda157` {
            return `AppRootKt$$ExternalSyntheticLambda157`(state)
        }
    }
}

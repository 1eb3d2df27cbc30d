/*
 * Wraps one MutableState as a one-argument callback. invoke casts the argument to String?, so a
 * non-null, non-String value throws ClassCastException, and returns whatever AppRootKt's
 * lambda$1364$lambda$1363 handler returns.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function1

class `AppRootKt$$ExternalSyntheticLambda161`(
    @JvmField val `f$0`: MutableState<*>?
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1364$lambda$1363`(this.`f$0`, o as String?)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>?): `AppRootKt$$ExternalSyntheticLambda161` {
            return `AppRootKt$$ExternalSyntheticLambda161`(state)
        }
    }
}

/*
 * Captures a single MutableState for a one-argument callback. invoke casts the incoming value to
 * String?, with null allowed, passes state then text to AppRootKt's lambda$1366$lambda$1365
 * handler and returns its result unchanged.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function1

class `AppRootKt$$ExternalSyntheticLambda162`(
    @JvmField val `f$0`: MutableState<*>?
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1366$lambda$1365`(this.`f$0`, o as String?)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>?): `AppRootKt$$ExternalSyntheticLambda162` {
            return `AppRootKt$$ExternalSyntheticLambda162`(state)
        }
    }
}

/*
 * Holds one MutableState as a one-argument callback. invoke casts its argument to String?, which
 * lets null through but throws ClassCastException for any other type, then forwards state and text
 * to an AppRootKt handler.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function1

class `AppRootKt$$ExternalSyntheticLambda160`(
    @JvmField val `f$0`: MutableState<*>?
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1362$lambda$1361`(this.`f$0`, o as String?)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>?): `AppRootKt$$ExternalSyntheticLambda160` {
            return `AppRootKt$$ExternalSyntheticLambda160`(state)
        }
    }
}

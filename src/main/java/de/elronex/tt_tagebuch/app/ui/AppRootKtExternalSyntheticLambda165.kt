/*
 * Turns one captured MutableState into a no-argument callback. invoke passes the state to
 * AppRootKt's lambda$1376$lambda$1375 handler and returns that handler's result as Any?.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0

class `AppRootKt$$ExternalSyntheticLambda165`(
    @JvmField val `f$0`: MutableState<*>?
) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1376$lambda$1375`(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>?): `AppRootKt$$ExternalSyntheticLambda165` {
            return `AppRootKt$$ExternalSyntheticLambda165`(state)
        }
    }
}

/*
 * Binds one MutableState to a no-argument function that calls
 * `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1280$lambda$1276$lambda$1275` with it and
 * returns that result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda125`(state: MutableState<*>) : Function0<Any?> {
    /**
     * Holds the state reference, so the value is read at call time.
     */
    @JvmField
    val `f$0`: MutableState<*> = state

    override fun invoke(): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1280$lambda$1276$lambda$1275`(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda125` {
            return `AppRootKt$$ExternalSyntheticLambda125`(state)
        }
    }
}

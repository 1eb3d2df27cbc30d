/*
 * Bundles ten captured values into a no-argument function: one AppDependencies, one Int, one
 * DiaryDate and seven MutableState references. invoke passes them in field order to AppRootKt's
 * lambda$1368$lambda$1367 handler and returns its result. create is the factory and keeps the
 * constructor's order.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import kotlin.jvm.functions.Function0

class `AppRootKt$$ExternalSyntheticLambda163`(
    @JvmField val `f$0`: AppDependencies?,
    @JvmField val `f$1`: MutableState<*>?,
    @JvmField val `f$2`: MutableState<*>?,
    @JvmField val `f$3`: Int,
    @JvmField val `f$4`: DiaryDate?,
    @JvmField val `f$5`: MutableState<*>?,
    @JvmField val `f$6`: MutableState<*>?,
    @JvmField val `f$7`: MutableState<*>?,
    @JvmField val `f$8`: MutableState<*>?,
    @JvmField val `f$9`: MutableState<*>?
) : Function0<Any?> {

    override fun invoke(): Any? {
        // The seven MutableState<*> slots share one type, so only their position tells the target
        // which is which. A swap compiles but hands it a different state.
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1368$lambda$1367`(
            this.`f$0`,
            this.`f$1`,
            this.`f$2`,
            this.`f$3`,
            this.`f$4`,
            this.`f$5`,
            this.`f$6`,
            this.`f$7`,
            this.`f$8`,
            this.`f$9`
        )
    }

    companion object {
        @JvmStatic
        fun create(
            dependencies: AppDependencies?,
            state: MutableState<*>?,
            state1: MutableState<*>?,
            i: Int,
            date: DiaryDate?,
            state2: MutableState<*>?,
            state3: MutableState<*>?,
            state4: MutableState<*>?,
            state5: MutableState<*>?,
            state6: MutableState<*>?
        ): `AppRootKt$$ExternalSyntheticLambda163` {
            // state and state1 map to f$1 and f$2, i and date to f$3 and f$4, and state2 through
            // state6 to f$5 through f$9.
            return `AppRootKt$$ExternalSyntheticLambda163`(
                dependencies, state, state1, i, date, state2, state3, state4,
                state5, state6
            )
        }
    }
}

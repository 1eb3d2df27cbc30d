/*
 * Bundles fifteen captured values into a no-argument function object: one AppDependencies, one
 * Int, one DiaryDate and twelve MutableState references. invoke hands them to
 * AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1360$lambda$1359` in field order and
 * returns that method's result as Any?. Instances come from create, which feeds the constructor in
 * the same order, and can be passed wherever a Function0 is expected.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import kotlin.jvm.functions.Function0

class `AppRootKt$$ExternalSyntheticLambda159`(
    @JvmField val `f$0`: AppDependencies?,
    @JvmField val `f$1`: MutableState<*>?,
    @JvmField val `f$2`: MutableState<*>?,
    @JvmField val `f$3`: Int,
    @JvmField val `f$4`: DiaryDate?,
    @JvmField val `f$5`: MutableState<*>?,
    @JvmField val `f$6`: MutableState<*>?,
    @JvmField val `f$7`: MutableState<*>?,
    @JvmField val `f$8`: MutableState<*>?,
    @JvmField val `f$9`: MutableState<*>?,
    @JvmField val `f$10`: MutableState<*>?,
    @JvmField val `f$11`: MutableState<*>?,
    @JvmField val `f$12`: MutableState<*>?,
    @JvmField val `f$13`: MutableState<*>?,
    @JvmField val `f$14`: MutableState<*>?
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Position is the only link between slot and meaning here. The twelve MutableState<*>
        // slots share one type, so swapping two of them still compiles but hands the target method
        // a different state in that place.
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1360$lambda$1359`(
            this.`f$0`,
            this.`f$1`,
            this.`f$2`,
            this.`f$3`,
            this.`f$4`,
            this.`f$5`,
            this.`f$6`,
            this.`f$7`,
            this.`f$8`,
            this.`f$9`,
            this.`f$10`,
            this.`f$11`,
            this.`f$12`,
            this.`f$13`,
            this.`f$14`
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
            state6: MutableState<*>?,
            state7: MutableState<*>?,
            state8: MutableState<*>?,
            state9: MutableState<*>?,
            state10: MutableState<*>?,
            state11: MutableState<*>?
        ): `AppRootKt$$ExternalSyntheticLambda159` {
            // state and state1 become f$1 and f$2, i and date become f$3 and f$4, and state2
            // through state11 fill f$5 through f$14.
            return `AppRootKt$$ExternalSyntheticLambda159`(
                dependencies, state, state1, i, date, state2, state3, state4,
                state5, state6, state7, state8, state9, state10, state11
            )
        }
    }
}

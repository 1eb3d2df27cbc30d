/*
 * Gathers an AppDependencies object, two MutableState references, an Int, a DiaryDate and eleven
 * more MutableState references. Each no-argument call forwards all sixteen values, in field order,
 * to a DiaryDetailScreen helper in AppRootKt and returns its result. The create factory takes the
 * same list in the same order as the constructor.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate

// Forwards to the matching lambda body in AppRootKt.
class `AppRootKt$$ExternalSyntheticLambda139`(
    @JvmField val `f$0`: AppDependencies,
    @JvmField val `f$1`: MutableState<*>,
    @JvmField val `f$2`: MutableState<*>,
    @JvmField val `f$3`: Int,
    @JvmField val `f$4`: DiaryDate,
    @JvmField val `f$5`: MutableState<*>,
    @JvmField val `f$6`: MutableState<*>,
    @JvmField val `f$7`: MutableState<*>,
    @JvmField val `f$8`: MutableState<*>,
    @JvmField val `f$9`: MutableState<*>,
    @JvmField val `f$10`: MutableState<*>,
    @JvmField val `f$11`: MutableState<*>,
    @JvmField val `f$12`: MutableState<*>,
    @JvmField val `f$13`: MutableState<*>,
    @JvmField val `f$14`: MutableState<*>,
    @JvmField val `f$15`: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Helper argument number k is always f$(k-1): the third argument is the state f$2, and the
        // fourth is the Int f$3. Thirteen of the values are MutableState<*>, so a reordering among
        // them would still compile.
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1312$lambda$1311`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`)
    }

    companion object {
        @JvmStatic
        fun create(
            dependencies: AppDependencies,
            state: MutableState<*>,
            state1: MutableState<*>,
            i: Int,
            date: DiaryDate,
            state2: MutableState<*>,
            state3: MutableState<*>,
            state4: MutableState<*>,
            state5: MutableState<*>,
            state6: MutableState<*>,
            state7: MutableState<*>,
            state8: MutableState<*>,
            state9: MutableState<*>,
            state10: MutableState<*>,
            state11: MutableState<*>,
            state12: MutableState<*>
        ): `AppRootKt$$ExternalSyntheticLambda139` {
            // Parameter names and field indexes drift apart after the first two states. Because i
            // and date fill f$3 and f$4, state2 lands in f$5 and state12 in f$15.
            return `AppRootKt$$ExternalSyntheticLambda139`(dependencies, state, state1, i, date, state2, state3, state4, state5, state6, state7, state8, state9, state10, state11, state12)
        }
    }
}

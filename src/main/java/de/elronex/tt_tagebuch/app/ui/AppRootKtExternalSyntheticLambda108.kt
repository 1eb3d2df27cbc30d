/*
 * Binds three MutableState objects to a one-argument function that casts its argument to
 * DiaryPlanGroup. It calls `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1243$lambda$1242`
 * with the three states in field order, followed by that group.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.models.DiaryPlanGroup

class `AppRootKt$$ExternalSyntheticLambda108`(
    state: MutableState<*>,
    state1: MutableState<*>,
    state2: MutableState<*>
) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*> = state

    @JvmField
    val `f$1`: MutableState<*> = state1

    @JvmField
    val `f$2`: MutableState<*> = state2

    /**
     * The group always goes last, after f$0, f$1 and f$2. A null or non-DiaryPlanGroup argument
     * throws at the cast.
     */
    override fun invoke(o: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1243$lambda$1242`(this.`f$0`, this.`f$1`, this.`f$2`, o as DiaryPlanGroup)
    }

    companion object {
        /**
         * Parameter order here decides which field each state lands in, and so its position in the
         * forwarded call.
         */
        @JvmStatic
        fun create(
            state: MutableState<*>,
            state1: MutableState<*>,
            state2: MutableState<*>
        ): `AppRootKt$$ExternalSyntheticLambda108` {
            return `AppRootKt$$ExternalSyntheticLambda108`(state, state1, state2)
        }
    }
}

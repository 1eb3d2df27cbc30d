/*
 * Binds one MutableState to a one-argument function that casts its argument to DiaryPlanGroup and
 * passes state and group to `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1251$lambda$1250`,
 * returning its result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.models.DiaryPlanGroup

class `AppRootKt$$ExternalSyntheticLambda114`(state: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*> = state

    /**
     * Null or another type throws at the cast, so the target never sees a wrong type.
     */
    override fun invoke(o: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1251$lambda$1250`(this.`f$0`, o as DiaryPlanGroup)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda114` {
            return `AppRootKt$$ExternalSyntheticLambda114`(state)
        }
    }
}

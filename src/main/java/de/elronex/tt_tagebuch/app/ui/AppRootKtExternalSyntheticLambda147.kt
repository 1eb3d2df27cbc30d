/*
 * Captures a PredefinedActivityDto and four MutableState references; each no-argument call passes
 * the DTO first and the four states after it to a DiaryDetailScreen helper in AppRootKt, returning
 * its result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.models.PredefinedActivityDto

// Forwards to the matching lambda body in AppRootKt.
class `AppRootKt$$ExternalSyntheticLambda147`(
    @JvmField val `f$0`: PredefinedActivityDto,
    @JvmField val `f$1`: MutableState<*>,
    @JvmField val `f$2`: MutableState<*>,
    @JvmField val `f$3`: MutableState<*>,
    @JvmField val `f$4`: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        // The four states are all MutableState<*>, so only create's mapping of state through
        // state3 onto f$1 through f$4 fixes which one the helper sees in each position.
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1337$lambda$1333$lambda$1332`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`)
    }

    companion object {
        @JvmStatic
        fun create(
            dto: PredefinedActivityDto,
            state: MutableState<*>,
            state1: MutableState<*>,
            state2: MutableState<*>,
            state3: MutableState<*>
        ): `AppRootKt$$ExternalSyntheticLambda147` {
            return `AppRootKt$$ExternalSyntheticLambda147`(dto, state, state1, state2, state3)
        }
    }
}

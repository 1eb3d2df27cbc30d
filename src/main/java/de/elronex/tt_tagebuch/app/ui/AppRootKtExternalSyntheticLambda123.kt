/*
 * Binds one PredefinedActivityDto and four MutableState objects to a no-argument function. Each
 * call passes all five, dto first, to
 * `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1274$lambda$1270$lambda$1269` and returns its
 * result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.models.PredefinedActivityDto

class `AppRootKt$$ExternalSyntheticLambda123`(
    dto: PredefinedActivityDto,
    state: MutableState<*>,
    state1: MutableState<*>,
    state2: MutableState<*>,
    state3: MutableState<*>
) : Function0<Any?> {
    /**
     * The dto is fixed at construction, so every call acts on that same activity object.
     */
    @JvmField
    val `f$0`: PredefinedActivityDto = dto

    @JvmField
    val `f$1`: MutableState<*> = state

    @JvmField
    val `f$2`: MutableState<*> = state1

    @JvmField
    val `f$3`: MutableState<*> = state2

    @JvmField
    val `f$4`: MutableState<*> = state3

    /**
     * The argument order is dto, then f$1 to f$4, matching the constructor's parameter order.
     * Reordering create's arguments would hand the target different states.
     */
    override fun invoke(): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1274$lambda$1270$lambda$1269`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`)
    }

    companion object {
        @JvmStatic
        fun create(
            dto: PredefinedActivityDto,
            state: MutableState<*>,
            state1: MutableState<*>,
            state2: MutableState<*>,
            state3: MutableState<*>
        ): `AppRootKt$$ExternalSyntheticLambda123` {
            return `AppRootKt$$ExternalSyntheticLambda123`(dto, state, state1, state2, state3)
        }
    }
}

/*
 * Binds one PredefinedActivityDto and four MutableState objects to a no-argument function. Each
 * call passes the dto first, then f$1 to f$4, to
 * `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1287$lambda$1283$lambda$1282` and returns its
 * result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.models.PredefinedActivityDto

class `AppRootKt$$ExternalSyntheticLambda128`(
    dto: PredefinedActivityDto,
    state: MutableState<*>,
    state1: MutableState<*>,
    state2: MutableState<*>,
    state3: MutableState<*>
) : Function0<Any?> {
    /**
     * The dto is set once, so every call works on the activity object given at construction.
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
     * The forwarded order mirrors the constructor's parameter order. Passing the states to create
     * in another order changes which state each target parameter receives.
     */
    override fun invoke(): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1287$lambda$1283$lambda$1282`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`)
    }

    companion object {
        @JvmStatic
        fun create(
            dto: PredefinedActivityDto,
            state: MutableState<*>,
            state1: MutableState<*>,
            state2: MutableState<*>,
            state3: MutableState<*>
        ): `AppRootKt$$ExternalSyntheticLambda128` {
            return `AppRootKt$$ExternalSyntheticLambda128`(dto, state, state1, state2, state3)
        }
    }
}

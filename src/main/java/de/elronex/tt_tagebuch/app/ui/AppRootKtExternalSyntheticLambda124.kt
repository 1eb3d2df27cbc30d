/*
 * Binds one PredefinedActivityDto to a three-argument function that casts its arguments to
 * RowScope, Composer and Int. It passes them after the dto to
 * `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1274$lambda$1273`.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import de.elronex.tt_tagebuch.shared.api.models.PredefinedActivityDto

class `AppRootKt$$ExternalSyntheticLambda124`(dto: PredefinedActivityDto) : Function3<Any?, Any?, Any?, Any?> {
    @JvmField
    val `f$0`: PredefinedActivityDto = dto

    /**
     * Callers must supply the arguments in exactly this order. A null or wrongly typed argument
     * throws at its cast, and the Int cast also rejects null.
     */
    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1274$lambda$1273`(this.`f$0`, o as RowScope, o1 as Composer, o2 as Int)
    }

    companion object {
        @JvmStatic
        fun create(dto: PredefinedActivityDto): `AppRootKt$$ExternalSyntheticLambda124` {
            return `AppRootKt$$ExternalSyntheticLambda124`(dto)
        }
    }
}

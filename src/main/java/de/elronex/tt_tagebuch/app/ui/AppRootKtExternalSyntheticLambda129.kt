/*
 * Binds one PredefinedActivityDto to a three-argument function that casts its arguments to
 * RowScope, Composer and Int and hands them, after the dto, to
 * `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1287$lambda$1286`.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import de.elronex.tt_tagebuch.shared.api.models.PredefinedActivityDto

class `AppRootKt$$ExternalSyntheticLambda129`(dto: PredefinedActivityDto) : Function3<Any?, Any?, Any?, Any?> {
    @JvmField
    val `f$0`: PredefinedActivityDto = dto

    /**
     * The arguments must arrive in this order. Null or a wrongly typed value throws at its cast,
     * and the Int cast also fails on null.
     */
    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1287$lambda$1286`(this.`f$0`, o as RowScope, o1 as Composer, o2 as Int)
    }

    companion object {
        @JvmStatic
        fun create(dto: PredefinedActivityDto): `AppRootKt$$ExternalSyntheticLambda129` {
            return `AppRootKt$$ExternalSyntheticLambda129`(dto)
        }
    }
}

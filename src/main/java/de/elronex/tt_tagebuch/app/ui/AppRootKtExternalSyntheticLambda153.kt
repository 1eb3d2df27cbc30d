/*
 * Binds one PredefinedActivityDto and, as a three-argument function, passes it followed by the
 * scope, Composer and Int arguments to a DiaryDetailScreen helper in AppRootKt.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import de.elronex.tt_tagebuch.shared.api.models.PredefinedActivityDto

// Forwards to the matching lambda body in AppRootKt.
class `AppRootKt$$ExternalSyntheticLambda153`(@JvmField val `f$0`: PredefinedActivityDto) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        // The scope must be a RowScope, and a null or non-Int third argument throws at its cast.
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1350$lambda$1349`(`f$0`, scope as RowScope, composer as Composer, changed as Int)
    }

    companion object {
        @JvmStatic
        fun create(dto: PredefinedActivityDto): `AppRootKt$$ExternalSyntheticLambda153` {
            return `AppRootKt$$ExternalSyntheticLambda153`(dto)
        }
    }
}

/*
 * Wraps a captured string as a row-content function of the RowScope, Composer and changed-flags
 * shape. Each invoke passes the string first, then the three received arguments unchanged, to the
 * named DiaryDetailScreen builder.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer

class AppRootKtExternalSyntheticLambda290(
    @JvmField val text: String
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        return DiaryDetailScreenLambda1561Lambda1560Lambda1122Lambda1121Lambda1120Lambda1119Lambda1109(this.text, scope, composer, changed)
    }

    companion object {
        @JvmStatic
        fun create(text: String): AppRootKtExternalSyntheticLambda290 = AppRootKtExternalSyntheticLambda290(text)
    }
}

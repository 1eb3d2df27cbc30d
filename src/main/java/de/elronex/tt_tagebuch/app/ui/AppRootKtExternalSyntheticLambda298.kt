/*
 * Row-content wrapper for a captured string. Invoke forwards the text, then the RowScope, Composer
 * and changed bitmask, to the named builder, so the text is fixed when create runs.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer

class AppRootKtExternalSyntheticLambda298(
    @JvmField val text: String
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        return DiaryDetailScreenLambda1561Lambda1560Lambda1144Lambda1136(this.text, scope, composer, changed)
    }

    companion object {
        @JvmStatic
        fun create(text: String): AppRootKtExternalSyntheticLambda298 = AppRootKtExternalSyntheticLambda298(text)
    }
}

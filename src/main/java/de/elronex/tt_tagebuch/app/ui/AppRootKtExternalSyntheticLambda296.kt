/*
 * Captures one AccidentReportDto and exposes it as a Composer-and-changed function, which is the
 * shape of a composable slot without a scope receiver. Invoke passes the report, composer and
 * bitmask straight to the named builder.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.Composer
import de.elronex.tt_tagebuch.shared.api.models.AccidentReportDto

class AppRootKtExternalSyntheticLambda296(@JvmField val report: AccidentReportDto) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        return DiaryDetailScreenLambda1561Lambda1560Lambda1131Lambda1130(this.report, composer, changed)
    }

    companion object {
        @JvmStatic
        fun create(report: AccidentReportDto): AppRootKtExternalSyntheticLambda296 = AppRootKtExternalSyntheticLambda296(report)
    }
}

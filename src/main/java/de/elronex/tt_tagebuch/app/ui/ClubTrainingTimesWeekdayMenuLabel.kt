/*
 * Shows the text that trainingWeekdayLabel returns for d in the given language, as one entry label
 * of a menu. Unlike the new-weekday label, d is a fixed constructor value, so it never changes
 * between runs. A skip leaves the previous text in place.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class ClubTrainingTimesWeekdayMenuLabel(
    private val languageCode: String,
    private val d: Int,
) : Function3<RowScope, Composer, Int, Unit> {

    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C864@44599L43:ClubSettingsScreens.kt#ig4yqk")
        // For example, changed = 17 gives 17, not 16, so the body runs. changed = 16 may let
        // shouldExecute skip it.
        if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    930047094,
                    changed,
                    -1,
                    "de.elronex.tt_tagebuch.app.ui.ClubTrainingTimesTabContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ClubSettingsScreens.kt:864)",
                )
            }
            // Both arguments come straight from the constructor, so any change needs a new
            // instance.
            Text(trainingWeekdayLabel(languageCode, d))
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}

/*
 * Draws the text of the add-time button in the training times tab, looked up for the given
 * language. The body runs only when the composer decides to execute. Otherwise it skips its group,
 * and trace events bracket the drawing while tracing is active. rowScope is received but not used.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class ClubTrainingTimesAddLabel(
    private val languageCode: String,
) : Function3<RowScope, Composer, Int, Unit> {

    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C842@43309L57:ClubSettingsScreens.kt#ig4yqk")
        // Only changed and 17 is tested. For example, changed = 16 gives 16, which lets
        // shouldExecute skip the body unless bit 1 forces it.
        if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -2129104839,
                    changed,
                    -1,
                    "de.elronex.tt_tagebuch.app.ui.ClubTrainingTimesTabContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ClubSettingsScreens.kt:842)",
                )
            }
            // The key and a German default text are both passed to clubTrainingTimesTr, and its
            // result is shown as is.
            Text(clubTrainingTimesTr(languageCode, "trainingTimesTab.addTime", "+ Zeit hinzufügen"))
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}

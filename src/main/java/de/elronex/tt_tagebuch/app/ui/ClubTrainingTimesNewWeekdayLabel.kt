/*
 * Draws the label for the weekday picked for a new training time. trainingWeekdayLabel turns the
 * current value of newWeekday into text for languageCode. Since intValue is read inside the body,
 * a change to newWeekday invalidates this label and it draws again. The skip and trace handling
 * matches the other labels.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class ClubTrainingTimesNewWeekdayLabel(
    private val languageCode: String,
    private val newWeekday: MutableIntState,
) : Function3<RowScope, Composer, Int, Unit> {

    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C855@43994L52:ClubSettingsScreens.kt#ig4yqk")
        // changed = 16 gives changed and 17 equal to 16, so the composer may skip. Any other
        // combination of those two bits forces a run.
        if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    155068001,
                    changed,
                    -1,
                    "de.elronex.tt_tagebuch.app.ui.ClubTrainingTimesTabContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ClubSettingsScreens.kt:855)",
                )
            }
            // The value is read at draw time rather than stored, so the text always matches the
            // state at this composition.
            Text(trainingWeekdayLabel(languageCode, newWeekday.intValue))
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}

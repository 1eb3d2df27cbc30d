/*
 * Packs an AppDependencies, three states and an index into a (GroupActivitySummary) -> Unit
 * callback. It forwards them, with each summary it receives, to diaryDetailStep1411.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.GroupActivitySummary

/** Diary detail lambda that forwards its captured state and the given summary to [diaryDetailStep1411]. */
class DiaryDetailLambda184(
    val dependencies: AppDependencies,
    val first: MutableState<*>,
    val second: MutableState<*>,
    val index: Int,
    val third: MutableState<*>,
) : (GroupActivitySummary) -> Unit {

    override fun invoke(summary: GroupActivitySummary) {
        // The index goes between the second and third state, as in the constructor, and the
        // summary always comes last.
        return diaryDetailStep1411(dependencies, first, second, index, third, summary)
    }

    companion object {
        fun create(
            dependencies: AppDependencies,
            first: MutableState<*>,
            second: MutableState<*>,
            index: Int,
            third: MutableState<*>,
        ): DiaryDetailLambda184 {
            return DiaryDetailLambda184(dependencies, first, second, index, third)
        }
    }
}

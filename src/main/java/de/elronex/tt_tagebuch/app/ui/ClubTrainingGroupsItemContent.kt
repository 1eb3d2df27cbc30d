/*
 * Draws one row of the training groups list. It reads the group at the given index, records
 * whether the item scope or index changed, and then either draws a full-width card or skips the
 * row. The card's tint marks preset groups. Its body goes to ClubTrainingGroupCardContent, which
 * receives every piece of shared state held here so card actions can update it: edit, delete and
 * member-menu selections, the refresh counter, the error slot, and the group and member lists.
 * Each replace group opened here must be closed in the same order before the row ends.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.TrainingGroupDto

import kotlinx.coroutines.CoroutineScope

class ClubTrainingGroupsItemContent(
    private val items: List<Any?>,
    private val canWrite: Boolean,
    private val canReadMembers: Boolean,
    private val editing: MutableState<Int?>,
    private val editName: MutableState<String>,
    private val languageCode: String,
    private val deleteTarget: MutableState<Int?>,
    private val scope: CoroutineScope,
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val refresh: MutableIntState,
    private val error: MutableState<String?>,
    private val groups: MutableState<List<TrainingGroupDto>>,
    private val members: MutableState<List<ClubPlayerDto>>,
    private val memberPickGroupId: MutableState<Int?>,
    private val memberMenu: MutableState<Int?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    /**
     * Runs once per list position. itemScope itself is only checked for changes; the row reads
     * nothing else from it.
     */
    override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Mark which parameters changed since the last composition
        if ((dirty and 6) == 0) {
            dirty = dirty or (if (composer.changed(itemScope)) 4 else 2)
        }
        // This is the same step for index in the 16 and 32 bits. For example, an unchanged index
        // with no hint turns dirty 0 into 16.
        if ((dirty and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Take itemScope and index both marked unchanged, so dirty holds 2 and 16, with 128 set by
        // the caller and bit 1 clear. Then dirty and 147 equals 146, and shouldExecute may skip
        // the body. Bit 1 is handed over separately.
        if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            // The cast throws if the item is not a TrainingGroupDto, and items[index] throws if
            // index lies outside the list.
            val g = items[index] as TrainingGroupDto
            composer.startReplaceGroup(-170916508)
            sourceInformation(composer, "CN(g)*625@32220L5858,617@31820L6258:ClubSettingsScreens.kt#ig4yqk")
            // The content lambda is remembered under a fixed key and rebuilt with the current
            // group and state on each run of this body.
            Card(
                modifier = Modifier.fillMaxWidth(),
                backgroundColor =
                    if (g.isPreset) {
                        // Each colour branch opens and closes its own replace group, so switching
                        // isPreset swaps slots cleanly. The also block closes the group after the
                        // colour is read.
                        composer.startReplaceGroup(-170926739)
                        sourceInformation(composer, "621@32046L6")
                        // For example, a preset group gets the primary colour at 0.06 alpha, a
                        // faint tint, while other groups get the plain surface colour.
                        MaterialTheme.colors.primary.copy(alpha = 0.06f).also {
                            composer.endReplaceGroup()
                        }
                    } else {
                        composer.startReplaceGroup(-170818239)
                        sourceInformation(composer, "623@32156L6")
                        MaterialTheme.colors.surface.also { composer.endReplaceGroup() }
                    },
                elevation = ClubSettingsCardElev,
                content =
                    rememberComposableLambda(
                        -153211696,
                        true,
                        ClubTrainingGroupCardContent(
                            g,
                            canWrite,
                            canReadMembers,
                            editing,
                            editName,
                            languageCode,
                            deleteTarget,
                            scope,
                            dependencies,
                            clubId,
                            refresh,
                            error,
                            groups,
                            members,
                            memberPickGroupId,
                            memberMenu,
                        ),
                    ) as @Composable () -> Unit,
            )
            // Closes the group opened before the card. Without it the composer's group nesting
            // would be unbalanced.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing is redrawn, and the composer moves past this row's group unchanged.
            composer.skipToGroupEnd()
        }
    }
}

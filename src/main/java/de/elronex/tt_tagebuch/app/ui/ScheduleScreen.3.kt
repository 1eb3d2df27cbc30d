/*
 * Builds two lazy-list items for the schedule screen: a title block with navigation buttons, and a
 * menu button with a dropdown. Each navigation click launches a coroutine on the given scope that
 * rewrites the shared selectedUserSession flow with a copy holding the club id and a new
 * scheduleTab or screen. The dropdown's open state lives in a MutableState owned by the caller:
 * the button toggles it, dismissal clears it, and it is passed on to ScheduleMenuContent together
 * with the label state. Both functions extend LazyListScope, so they must be called inside a lazy
 * list builder.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Minimum height of the schedule's buttons, the usual touch target size.
private val ScheduleTouchMin: Dp = 48.dp

// Title of the schedule list; outside friendly mode it also offers the schedule tabs
// and the link to the training groups.
private fun LazyListScope.ScheduleTitleItem(
    isFriendlyMode: Boolean,
    scope: CoroutineScope,
    dependencies: AppDependencies,
    clubId: Int,
    language: String,
) {
    // Everything here is a single item, so the title, buttons and spacers scroll together as one
    // list entry.
    item {
        // In friendly mode the title is fixed text; otherwise "navigation.schedule" is looked up
        // with "Terminplan" passed as the fallback.
        androidx.compose.material.Text(
            text = if (isFriendlyMode) "Freundschaftsspiele" else translate(language, "navigation.schedule", "Terminplan"),
            style = androidx.compose.material.MaterialTheme.typography.h5,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(modifier = Modifier.height(8.dp))
        // In friendly mode only the three spacers remain under the title, giving 8 + 8 + 8 = 24 dp
        // of empty space.
        if (!isFriendlyMode) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // weight(1f) on both buttons splits the row width evenly after the 8 dp gap, and
                // heightIn lets a two-line label grow past the 48 dp minimum.
                OutlinedButton(
                    onClick = {
                        scope.launch {
                            // update applies the copy to the current session value; a null session
                            // stays null, so the click then changes nothing. runCatching keeps any
                            // exception from escaping the coroutine, and its result is discarded.
                            runCatching { dependencies.selectedUserSession.update { it?.copy(clubId = clubId, scheduleTab = "weekly") } }
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = ScheduleTouchMin),
                ) {
                    Text(translate(language, "schedule.overallSchedule", "Gesamtplan"), maxLines = 2)
                }
                OutlinedButton(
                    onClick = {
                        scope.launch {
                            // Same as the overall plan button, but it selects the "team" tab.
                            runCatching { dependencies.selectedUserSession.update { it?.copy(clubId = clubId, scheduleTab = "team") } }
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = ScheduleTouchMin),
                ) {
                    Text(translate(language, "schedule.adultSchedule", "Erwachsene"), maxLines = 2)
                }
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        if (!isFriendlyMode) {
            OutlinedButton(
                onClick = {
                    scope.launch {
                        // This changes the screen rather than the tab; every other session field
                        // is kept by copy.
                        runCatching { dependencies.selectedUserSession.update { it?.copy(clubId = clubId, screen = SessionScreen.TRAINING_GROUPS) } }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = ScheduleTouchMin),
            ) {
                // This label is fixed text and does not go through translate, unlike the other
                // labels.
                Text("Zu 'Gruppen/Trainer'")
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
    }
}

// Menu button of the schedule with its dropdown.
private fun LazyListScope.ScheduleMenuItem(
    menuExpanded: MutableState<Boolean>,
    labelState: State<String>,
    language: String,
    scope: CoroutineScope,
    dependencies: AppDependencies,
    clubId: Int,
) {
    item {
        // The Box anchors the DropdownMenu to the button, so the menu opens at the button's
        // position.
        Box {
            // Each click flips the flag, so a second click closes an open menu.
            OutlinedButton(
                onClick = { menuExpanded.value = !menuExpanded.value },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = ScheduleTouchMin),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    // The icon has no content description; the label text beside it names the
                    // button.
                    Icon(
                        imageVector = Icons.Filled.Menu,
                        contentDescription = null,
                        tint = androidx.compose.material.MaterialTheme.colors.primary,
                        modifier = Modifier.size(18.dp),
                    )
                    Spacer(modifier = Modifier.size(8.dp))
                    // labelState.value is read during composition, so a new label recomposes this
                    // text.
                    Text(
                        text = labelState.value,
                        style = androidx.compose.material.MaterialTheme.typography.body1,
                    )
                }
            }
            // A dismissal, such as a tap outside the menu, only clears the flag. The menu closes
            // on the next recomposition.
            androidx.compose.material.DropdownMenu(
                expanded = menuExpanded.value,
                onDismissRequest = { menuExpanded.value = false },
            ) {
                // The content receives the same state objects and club id as this button, so any
                // change it makes to them appears here too.
                ScheduleMenuContent(
                    labelState = labelState,
                    scope = scope,
                    dependencies = dependencies,
                    clubId = clubId,
                    menuExpanded = menuExpanded,
                )
            }
        }
    }
}

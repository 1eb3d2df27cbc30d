/*
 * Compose building blocks for a schedule list, each an item inside a lazy list scope. The actions
 * item offers a refresh button that starts a repository refresh for the current club in the
 * caller's coroutine scope. It adds a settings button that only sets a shared MutableState flag
 * for the caller to act on, plus loading and error indicators read from ScheduleState. The league
 * item shows a heading above a card that leagueCardContent fills from the same state.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ScheduleViewMode
import de.elronex.tt_tagebuch.shared.api.models.UserClubPermissions
import de.elronex.tt_tagebuch.shared.api.models.canWriteSchedule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Minimum height for both action buttons, so each stays at least 48 dp tall whatever its content.
 */
private val ScheduleTouchMin = 48.dp

// —— Bausteine ——

/**
 * Aktualisieren- und Einstellungen-Schaltflächen sowie Laden/Fehler; Daten kommen in den LazyColumn-Items.
 */
@Composable
fun LazyItemScope.scheduleActionsItem(
    scope: CoroutineScope,
    dependencies: AppDependencies,
    currentClubId: Int,
    permissions: UserClubPermissions?,
    lang: String,
    state: State<ScheduleState>,
    clubSettingsRequested: MutableState<Boolean>,
) {
    // Keeps the action row 8 dp away from whatever item precedes it in the list.
    Spacer(Modifier.height(8.dp))
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // With weight 1f, the refresh button fills the whole row when alone and shares it equally
        // when the settings button is shown.
        OutlinedButton(
            onClick = {
                scope.launch {
                    // The click handler does not wait for the refresh; the coroutine belongs to
                    // the caller's scope and ends with it.
                    dependencies.scheduleRepository.refresh(currentClubId)
                }
            },
            modifier = Modifier
                .weight(1f)
                .heightIn(min = ScheduleTouchMin),
        ) {
            Text(tr(lang, "mobile.refresh", "Aktualisieren"))
        }
        // The settings button needs Friendly view mode and non-null permissions that allow writing
        // the schedule. The null check comes first, so canWriteSchedule is never called on null.
        if (scheduleState(state).viewMode == ScheduleViewMode.Friendly &&
            permissions != null &&
            permissions.canWriteSchedule()
        ) {
            // Clicking only raises the flag; opening the settings is left to whoever observes
            // clubSettingsRequested.
            OutlinedButton(
                onClick = { setFlag(clubSettingsRequested, true) },
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = ScheduleTouchMin),
            ) {
                Icon(Icons.Outlined.Settings, contentDescription = null)
            }
        }
    }
    // The spinner and the error text below are checked separately, so both can appear at once.
    if (scheduleState(state).isLoading) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            CircularProgressIndicator()
        }
    }
    // Nothing is drawn when error is null.
    scheduleState(state).error?.let { e ->
        Text(
            e,
            modifier = Modifier.padding(vertical = 8.dp),
            color = MaterialTheme.colors.error,
        )
    }
}

@Composable
fun LazyItemScope.leagueItem(lang: String, state: State<ScheduleState>) {
    Text(
        tr(lang, "schedule.leagueTable", "Tabelle"),
        modifier = Modifier.padding(top = 12.dp),
        style = MaterialTheme.typography.subtitle1,
        fontWeight = FontWeight.SemiBold,
    )
    // The card spans the full width and has 6 dp of vertical padding, separating the table from
    // neighbouring items.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        elevation = 1.dp,
    ) { leagueCardContent(lang, state) }
}

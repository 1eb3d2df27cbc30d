/*
 * Shows the Diary tab for one club: it loads the club's training days, lists them newest first,
 * and lets users with diary write permission create a day through a dialog or a quick-create
 * button. One saveable id decides what is shown: when it matches a loaded day, the detail screen
 * is rendered instead of the list and the function returns early. That id can be set from the
 * calendar's pending id, by tapping a card, or by the create actions' callbacks. All data comes
 * from the dependencies' managers' state flows. The async create work is handed to helper actions
 * that receive the form's MutableState objects.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Checkbox
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.app.calendar.formatTimeRange
import de.elronex.tt_tagebuch.app.calendar.jsWeekday
import de.elronex.tt_tagebuch.shared.api.models.TrainingGroupDto
import de.elronex.tt_tagebuch.shared.api.models.canWriteDiary
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
import kotlinx.coroutines.launch

/**
 * The Diary tab of the main tabs: the club's training days, create / quick-create, and the open
 * training day. [pendingDiaryDateId] opens a given day (e.g. from the calendar) and is cleared once
 * taken; while a day is open [onNestedOpenChange] reports it (the tab row hides).
 */
@Composable
fun DiaryTabScreen(
    clubId: Int,
    dependencies: AppDependencies,
    pendingDiaryDateId: MutableState<Int?>,
    onNestedOpenChange: (Boolean) -> Unit,
) {
    val lang = LocalLanguageCode.current
    // Looks up the key for the current language code, using the German text given here as the
    // fallback.
    fun tr(key: String, fallback: String) = MobileStrings.get(lang, key, fallback)
    val diaryState by dependencies.diaryManager.state.collectAsState()
    val clubState by dependencies.clubManager.state.collectAsState()
    // Kept as a State object rather than delegated, so quick create receives the State itself
    // instead of the language value at the moment of the tap.
    val languageState = dependencies.languageManager.state.collectAsState()
    // If permissions are not loaded yet (null), this is false, so the create buttons stay hidden
    // until they arrive.
    val canWriteDiary = clubState.currentPermissions?.canWriteDiary() == true
    val scope = rememberCoroutineScope()
    val androidCtx = LocalContext.current

    var selectedEntryId by rememberSaveable { mutableStateOf<Int?>(null) }
    // Keyed on the pending value: a calendar id of 42 becomes selectedEntryId = 42 and the pending
    // value is reset to null. That reset restarts this effect with null, where let does nothing,
    // so each id is taken exactly once.
    LaunchedEffect(pendingDiaryDateId.value) {
        pendingDiaryDateId.value?.let { selectedEntryId = it; pendingDiaryDateId.value = null }
    }
    // Runs again whenever clubId changes; both the list and the detail lookup below read the dates
    // that this loads into diaryManager.state.
    LaunchedEffect(clubId) { dependencies.diaryManager.loadDates(clubId) }

    // Only an id found among the loaded dates opens the detail. While dates are still loading,
    // selected is null and the list shows, but selectedEntryId stays set, so the day opens as soon
    // as it appears in the state.
    val selected = selectedEntryId?.let { id -> diaryState.dates.firstOrNull { it.id == id } }
    if (selected != null) {
        // Keyed on the day's id, so switching days or leaving the detail disposes the effect; the
        // returned NestedOpenChangeReset is the result Compose runs at that point.
        DisposableEffect(selected.id) {
            onNestedOpenChange(true)
            NestedOpenChangeReset(onNestedOpenChange)
        }
        // Each of the three callbacks clears the selection, which brings back the list on the next
        // recomposition.
        DiaryDetailScreen(
            clubId = clubId,
            entry = selected,
            dependencies = dependencies,
            onBack = { selectedEntryId = null },
            onDateDeleted = { selectedEntryId = null },
            onOpenMembers = { selectedEntryId = null },
        )
        // Returning here means the remember calls below are not composed while a day is open, so
        // the dialog and form state start fresh when the list comes back.
        return
    }

    // Plain remember, not rememberSaveable like selectedEntryId, so the form and dialog state do
    // not survive a configuration change.
    val showNewDateDialog = remember { mutableStateOf(false) }
    val newDiaryDateStr = remember { mutableStateOf(todayIsoDate()) }
    val newDiaryStart = remember { mutableStateOf("") }
    val newDiaryEnd = remember { mutableStateOf("") }
    val newDiaryExcludeFromBilling = remember { mutableStateOf(false) }
    val selectedNewDateGroupId = remember { mutableStateOf<Int?>(null) }
    val newDateGroupMenuExpanded = remember { mutableStateOf(false) }
    val scheduleGroups = remember { mutableStateOf<List<TrainingGroupDto>>(emptyList()) }
    val quickCreateBusy = remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().padding(8.dp)) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(tr("diary.title", "Trainingstagebuch"), style = MaterialTheme.typography.h6, modifier = Modifier.weight(1f))
            if (diaryState.isLoading) CircularProgressIndicator(Modifier.padding(4.dp))
        }
        if (canWriteDiary) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Resets the form to today and blank times before opening, and clears any old
                // manager error so it does not appear inside the fresh dialog. The schedule groups
                // load in the background; a failure yields an empty list, which simply hides the
                // group picker.
                Button(onClick = {
                    dependencies.diaryManager.clearError()
                    newDiaryDateStr.value = todayIsoDate()
                    newDiaryStart.value = ""
                    newDiaryEnd.value = ""
                    newDiaryExcludeFromBilling.value = false
                    selectedNewDateGroupId.value = null
                    showNewDateDialog.value = true
                    scope.launch {
                        scheduleGroups.value = runCatching { dependencies.membersManager.trainingScheduleGroups(clubId) }
                            .getOrDefault(emptyList())
                    }
                }) { Text(tr("mobile.createDiaryEntry", "Eintrag anlegen")) }
                // existing holds the yyyy-MM-dd prefix of every loaded date, taken at the moment
                // of the tap. The button is disabled while quickCreateBusy is true, and that same
                // state object is passed to the action together with a callback that opens a day
                // by id.
                OutlinedButton(
                    enabled = !quickCreateBusy.value,
                    onClick = {
                        val existing = diaryState.dates.map { it.date.take(10) }.toSet()
                        scope.launch {
                            quickCreateDiaryAction(
                                dependencies, existing, androidCtx, clubId,
                                { selectedEntryId = it }, quickCreateBusy, languageState,
                            )
                        }
                    },
                ) { Text(tr("diary.quickCreate", "Schnell anlegen")) }
            }
        }
        // Hidden while the dialog is open, because the dialog shows the same error itself, so it
        // never appears twice.
        diaryState.error?.let { if (!showNewDateDialog.value) Text(it, color = MaterialTheme.colors.error) }
        // Checks isLoading as well, so the empty message does not flash while the first load is
        // still running.
        if (diaryState.dates.isEmpty() && !diaryState.isLoading) {
            Text(tr("mobile.noDiaryEntries", "Noch keine Tagebucheinträge"), modifier = Modifier.padding(vertical = 16.dp))
        }
        LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
            // Sorts by the raw date string, which puts ISO-formatted dates newest first. Keying by
            // id keeps each card's identity when the order or the list changes.
            items(diaryState.dates.sortedByDescending { it.date }, key = { it.id }) { d ->
                Card(
                    Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { selectedEntryId = d.id },
                    elevation = 1.dp,
                ) {
                    Column(Modifier.padding(10.dp)) {
                        Text(formatIsoDateForDisplay(d.date), style = MaterialTheme.typography.subtitle1)
                        // Only shown when formatTimeRange yields a non-empty string, so days
                        // without times get no empty line.
                        val time = formatTimeRange(d.trainingStart, d.trainingEnd)
                        if (time.isNotEmpty()) Text(time)
                        if (d.diaryTags.isNotEmpty()) {
                            // A tag with a blank label, such as "  ", falls back to its name.
                            Text(d.diaryTags.joinToString(", ") { it.label?.takeIf { l -> l.isNotBlank() } ?: it.name }, color = Color.Gray)
                        }
                    }
                }
            }
        }
    }

    if (showNewDateDialog.value) {
        AlertDialog(
            modifier = fixedWidthDialogModifier(),
            properties = fixedWidthDialogProperties,
            onDismissRequest = { showNewDateDialog.value = false },
            title = { Text(tr("diary.createNewDate", "Neuen Termin anlegen")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    LocalizedDatePickerField(
                        value = newDiaryDateStr.value,
                        onValueChange = { newDiaryDateStr.value = it },
                        label = tr("diary.date", "Datum"),
                    )
                    if (scheduleGroups.value.isNotEmpty()) {
                        Column {
                            // groupName is null until a group is chosen, and the button then shows
                            // the prompt text.
                            val groupName = scheduleGroups.value.firstOrNull { it.id == selectedNewDateGroupId.value }?.name
                            OutlinedButton(onClick = { newDateGroupMenuExpanded.value = true }) {
                                Text(groupName ?: tr("diary.selectTrainingGroup", "Trainingsgruppe wählen"))
                            }
                            DropdownMenu(
                                expanded = newDateGroupMenuExpanded.value,
                                onDismissRequest = { newDateGroupMenuExpanded.value = false },
                            ) {
                                // Times are preset only when a group is picked; changing the date
                                // afterwards does not update them. If the group has no training
                                // times, t is null and whatever is in the fields stays untouched.
                                scheduleGroups.value.forEach { g ->
                                    DropdownMenuItem(onClick = {
                                        selectedNewDateGroupId.value = g.id
                                        newDateGroupMenuExpanded.value = false
                                        // The group presets the times: its time on the chosen
                                        // weekday, else its first time.
                                        val wd = parseIsoDateForUi(newDiaryDateStr.value)?.let { jsWeekday(it) }
                                        val t = g.trainingTimes.firstOrNull { it.weekday == wd } ?: g.trainingTimes.firstOrNull()
                                        if (t != null) {
                                            // A missing end time becomes an empty string before
                                            // conversion, while the start time is always present.
                                            newDiaryStart.value = diaryTimeFieldToApi(t.startTime)
                                            newDiaryEnd.value = diaryTimeFieldToApi(t.endTime.orEmpty())
                                        }
                                    }) { Text(g.name) }
                                }
                            }
                        }
                    }
                    OutlinedTextField(
                        value = newDiaryStart.value,
                        onValueChange = { newDiaryStart.value = it },
                        label = { Text(tr("diary.trainingStart", "Trainingsbeginn")) },
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = newDiaryEnd.value,
                        onValueChange = { newDiaryEnd.value = it },
                        label = { Text(tr("diary.trainingEnd", "Trainingsende")) },
                        singleLine = true,
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(
                            checked = newDiaryExcludeFromBilling.value,
                            onCheckedChange = { newDiaryExcludeFromBilling.value = it },
                        )
                        Text(tr("diary.excludeFromBilling", "Nicht abrechnen"))
                    }
                    diaryState.error?.let { Text(it, color = MaterialTheme.colors.error) }
                }
            },
            confirmButton = {
                TextButton(
                    enabled = !diaryState.isLoading,
                    onClick = {
                        scope.launch {
                            // The form fields are passed as MutableState objects rather than
                            // values, so the action reads their current contents and can write
                            // back to the dialog and form state. The confirm button is disabled
                            // while the diary state is loading.
                            diaryCreateDateAction(
                                dependencies, clubId, { selectedEntryId = it },
                                newDiaryDateStr, newDiaryStart, newDiaryEnd, newDiaryExcludeFromBilling,
                                showNewDateDialog, selectedNewDateGroupId, newDateGroupMenuExpanded,
                            )
                        }
                    },
                ) { Text(tr("diary.createDate", "Termin anlegen")) }
            },
            dismissButton = {
                TextButton(onClick = { showNewDateDialog.value = false }) { Text(tr("common.cancel", "Abbrechen")) }
            },
        )
    }
}

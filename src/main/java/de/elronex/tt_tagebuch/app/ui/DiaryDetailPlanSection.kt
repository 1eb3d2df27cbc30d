/*
 * Shows and edits the training plan of one training day: plan items and time blocks, the day's
 * training groups, group activities, participant links, court drawings and a PDF export. The main
 * composable keeps every list and dialog field in remembered state and reloads items and groups
 * whenever the day or the reload key changes. Each dialog opens when a boolean flag or a nullable
 * target is set, and the code below the column reads that state. Saving runs in a coroutine
 * through helpers that receive these states or setter lambdas and write the reloaded lists back.
 * The shared planMutating flag disables the mutating buttons while one call runs, and
 * planActionError shows under the toolbar and inside the open dialog.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.Checkbox
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.app.pdf.sharePdfFile
import de.elronex.tt_tagebuch.app.pdf.writeTrainingPlanPdf
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import de.elronex.tt_tagebuch.shared.api.models.DiaryPlanGroup
import de.elronex.tt_tagebuch.shared.api.models.DiaryTrainingParticipant
import de.elronex.tt_tagebuch.shared.api.models.GroupActivitySummary
import de.elronex.tt_tagebuch.shared.api.models.PredefinedActivityDto
import de.elronex.tt_tagebuch.shared.api.models.canWriteDiary
import de.elronex.tt_tagebuch.shared.api.models.displayLabel
import de.elronex.tt_tagebuch.shared.api.models.displayTitle
import de.elronex.tt_tagebuch.shared.api.models.drawingDataForDisplay
import de.elronex.tt_tagebuch.shared.api.models.isPresentParticipant
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import java.io.File

/** What the "assign participants" dialog works on: a plan item or a group activity (by its id). */
private data class AssignTarget(val activityId: Int, val title: String)

/** Target of the drawing editor: a plan item, a group activity, or neither (a new plan entry). */
private data class DrawingTarget(
    val item: DiaryDateActivityItem?,
    val nested: GroupActivitySummary?,
    val initial: PredefinedActivityDto?,
)

/**
 * The training plan of an open training day: plan activities and time blocks, the day's training
 * groups, group activities, participant assignment, court drawings, predefined activities and the
 * training-plan PDF. [reloadKey] changes when the day screen wants the plan reloaded (socket events).
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DiaryDetailPlanSection(clubId: Int, date: DiaryDate, dependencies: AppDependencies, reloadKey: Int) {
    val lang = LocalLanguageCode.current
    /**
     * Looks the key up for the current language code and falls back to the given German text when
     * MobileStrings has no entry for it.
     */
    fun tr(key: String, fallback: String) = MobileStrings.get(lang, key, fallback)
    /**
     * Both manager states are collected, so a change in permissions or member names recomposes the
     * section.
     */
    val clubState by dependencies.clubManager.state.collectAsState()
    val membersState by dependencies.membersManager.state.collectAsState()
    /**
     * Comparing with true treats missing permissions (null) as read-only, which hides every
     * mutating button and dialog entry point below.
     */
    val canWrite = clubState.currentPermissions?.canWriteDiary() == true
    /**
     * All loading, saving and PDF work launches in this scope, so it is cancelled when the section
     * leaves composition.
     */
    val scope = rememberCoroutineScope()
    val androidCtx = LocalContext.current
    /**
     * Resolved once and reused as the fallback title for time blocks, both in the list and in the
     * PDF.
     */
    val timeblockLabel = tr("diary.timeblock", "Zeitblock")

    /**
     * Keyed on date.id: switching to another day throws the old lists away, so the previous day's
     * plan is not shown while the new one loads.
     */
    val planItems = remember(date.id) { mutableStateOf<List<DiaryDateActivityItem>>(emptyList()) }
    val planGroups = remember(date.id) { mutableStateOf<List<DiaryPlanGroup>>(emptyList()) }
    val participants = remember(date.id) { mutableStateOf<List<DiaryTrainingParticipant>>(emptyList()) }
    /**
     * Not keyed on the day. It is one busy flag for all plan mutations, and the buttons check it
     * so that a second change is not started while one runs.
     */
    val planMutating = remember { mutableStateOf(false) }
    /**
     * One error slot for the whole section. Load, PDF, validation and save failures all land here,
     * and the message shows under the toolbar and in whichever plan dialog is open.
     */
    val planActionError = remember { mutableStateOf<String?>(null) }

    /**
     * Reruns when either the day or reloadKey changes, and a new run cancels the one still in
     * progress.
     */
    LaunchedEffect(date.id, reloadKey) {
        try {
            // coroutineScope waits for any coroutines the loader starts and rethrows their failure
            // here, so the catch below sees it.
            coroutineScope { loadDiaryDetailPlans(dependencies, clubId, date, planItems, planGroups) }
        } catch (e: CancellationException) {
            // Cancellation is rethrown, so a load that was superseded stops instead of writing its
            // message into the error slot.
            throw e
        } catch (e: Throwable) {
            // The message may be null, and then the slot is cleared instead of showing text.
            planActionError.value = e.message
        }
    }

    // "Add activity / time block" dialog (submitDiaryPlanActivity)
    val showAddPlanActivity = remember { mutableStateOf(false) }
    /**
     * The add-dialog fields outlive the dialog itself. submitDiaryPlanActivity receives them as
     * states, so any clearing after a save happens there and not in this composable.
     */
    val newPlanIsTimeblock = remember { mutableStateOf(false) }
    val newPlanActivityName = remember { mutableStateOf("") }
    val newPlanPickedPredefined = remember { mutableStateOf<PredefinedActivityDto?>(null) }
    /**
     * Minutes are held as the raw field text. This composable never parses them; the helpers it
     * calls receive the string state.
     */
    val newPlanDuration = remember { mutableStateOf("") }
    val newPlanDurationText = remember { mutableStateOf("") }
    val newPlanTargetGroupId = remember { mutableStateOf<Int?>(null) }
    val newPlanPredefQuery = remember { mutableStateOf("") }
    val newPlanPredefResults = remember { mutableStateOf<List<PredefinedActivityDto>>(emptyList()) }
    // Edit dialog (savePlanActivity)
    val editingPlanItem = remember { mutableStateOf<DiaryDateActivityItem?>(null) }
    /**
     * Set only when a predefined activity is picked, and cleared as soon as the name field is
     * edited, so a remaining id belongs to the name the picker wrote.
     */
    val planPickedPredefinedId = remember { mutableStateOf<Int?>(null) }
    val planName = remember { mutableStateOf("") }
    val planDuration = remember { mutableStateOf("") }
    val planDurationText = remember { mutableStateOf("") }
    val planGroupId = remember { mutableStateOf<Int?>(null) }
    val editPredefQuery = remember { mutableStateOf("") }
    val editPredefResults = remember { mutableStateOf<List<PredefinedActivityDto>>(emptyList()) }
    val editPicked = remember { mutableStateOf<PredefinedActivityDto?>(null) }
    // Group assignment of a plan item (updateDiaryPlanAssignment)
    val assignPlanItem = remember { mutableStateOf<DiaryDateActivityItem?>(null) }
    val assignPlanGroupId = remember { mutableStateOf<Int?>(null) }
    // Participant assignment (assignParticipants)
    val assignTarget = remember { mutableStateOf<AssignTarget?>(null) }
    /**
     * Holds participant ids (DiaryTrainingParticipant.id), not member ids; the participant dialog
     * ticks rows by p.id.
     */
    val assigningParticipantIds = remember { mutableStateOf<Set<Int>>(emptySet()) }
    /**
     * Starts false. openAssign sets it to true before loading, so the rows and the save button
     * stay disabled until the links arrive.
     */
    val assignParticipantsBusy = remember { mutableStateOf(false) }
    val assignParticipantsError = remember { mutableStateOf<String?>(null) }
    // Training groups of the day
    val showAddTrainingGroup = remember { mutableStateOf(false) }
    val newTrainingGroupName = remember { mutableStateOf("") }
    val newTrainingGroupLead = remember { mutableStateOf("") }
    /**
     * Defaults to "1", so the create-groups form can be saved after typing only a name.
     */
    val newTrainingGroupCount = remember { mutableStateOf("1") }
    val editingGroup = remember { mutableStateOf<DiaryPlanGroup?>(null) }
    val editGroupName = remember { mutableStateOf("") }
    val editGroupLead = remember { mutableStateOf("") }
    // Group activities (submitDiaryPlanGroupActivity, updateNestedPlanDuration)
    val showAddPlanGroupActivity = remember { mutableStateOf(false) }
    /**
     * Null means no group is chosen. The group-activity dialog refuses to save until one is
     * picked.
     */
    val addPlanGroupActivityGroupId = remember { mutableStateOf<Int?>(null) }
    val newScopedActivityName = remember { mutableStateOf("") }
    val scopedPickedPredefined = remember { mutableStateOf<PredefinedActivityDto?>(null) }
    val newScopedDuration = remember { mutableStateOf("") }
    val newScopedDurationText = remember { mutableStateOf("") }
    val scopedPredefQuery = remember { mutableStateOf("") }
    val scopedPredefResults = remember { mutableStateOf<List<PredefinedActivityDto>>(emptyList()) }
    /**
     * A non-null value opens the duration dialog for that group activity; setting it back to null
     * closes the dialog.
     */
    val nestedDurationTarget = remember { mutableStateOf<GroupActivitySummary?>(null) }
    val nestedDuration = remember { mutableStateOf("") }
    val nestedDurationText = remember { mutableStateOf("") }
    // Drawings
    val drawingTarget = remember { mutableStateOf<DrawingTarget?>(null) }
    val drawingGroupId = remember { mutableStateOf<Int?>(null) }
    /**
     * Title and drawing JSON for the viewer; null keeps the viewer closed.
     */
    val viewerDrawing = remember { mutableStateOf<Pair<String, String>?>(null) }
    // Predefined activities
    val showPredefined = remember { mutableStateOf(false) }

    /**
     * Finds a group name by id among the day's groups. A null id or an id with no matching group
     * gives null.
     */
    fun groupName(id: Int?): String? = planGroups.value.firstOrNull { it.id == id }?.name

    /**
     * Opens the participant dialog for a plan item (nested = false) or a group activity (nested =
     * true) and loads its current links in the background.
     */
    fun openAssign(activityId: Int, title: String, nested: Boolean) {
        // These four writes happen before the launch. The dialog opens at once, empty and busy,
        // instead of showing ticks from the previous target.
        assignTarget.value = AssignTarget(activityId, title)
        assigningParticipantIds.value = emptySet()
        assignParticipantsError.value = null
        assignParticipantsBusy.value = true
        scope.launch {
            try {
                // The day's participants are fetched fresh on each opening. The loaders below then
                // fill assigningParticipantIds with the ids already linked to the target.
                participants.value = loadTrainingParticipants(dependencies, date)
                if (nested) {
                    nestedParticipantIdsLoad(dependencies, clubId, activityId, assigningParticipantIds, assignParticipantsBusy)
                } else {
                    // The item loader takes a DiaryDateActivityItem, so one is built from the id
                    // alone, with every other constructor value left at its default.
                    participantLinksLoad(
                        dependencies, clubId, DiaryDateActivityItem(id = activityId), assigningParticipantIds,
                        assignParticipantsError, assignParticipantsBusy,
                    )
                }
            } catch (e: Throwable) {
                // On failure the busy flag is cleared here. The rows become tickable again and the
                // error shows inside the dialog.
                assignParticipantsError.value = e.message
                assignParticipantsBusy.value = false
            }
        }
    }

    /**
     * Opens the drawing editor, pre-filled from a predefined activity when there is one. Passing
     * null for both starts a drawing for a new plan entry, as the toolbar button does.
     */
    fun openDrawing(item: DiaryDateActivityItem?, nested: GroupActivitySummary?) {
        // A group activity's predefined activity wins over the item's own. With neither set,
        // predefinedId is null and the editor starts empty.
        val predefinedId = (nested?.groupPredefinedActivity ?: item?.predefinedActivity)?.id
        scope.launch {
            // runCatching turns a failed fetch into null, so the editor still opens, only without
            // an initial drawing.
            val initial = predefinedId?.let { id -> runCatching { dependencies.diaryManager.getPredefinedActivity(id) }.getOrNull() }
            drawingGroupId.value = null
            // The target is set last, after the fetch, so the dialog appears only once its initial
            // data is known.
            drawingTarget.value = DrawingTarget(item, nested, initial)
        }
    }

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(tr("diary.trainingPlan", "Trainingsplan"), style = MaterialTheme.typography.h6)
        FlowRow(modifier = Modifier.testTag("planToolbar"), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only users with write permission see these buttons. The PDF button after this block
            // is shown to everyone.
            if (canWrite) {
                OutlinedButton(onClick = { showAddPlanActivity.value = true }, enabled = !planMutating.value) {
                    Text(tr("diary.addActivity", "Aktivität hinzufügen"))
                }
                OutlinedButton(onClick = { showAddTrainingGroup.value = true }, enabled = !planMutating.value) {
                    Text(tr("diary.createGroups", "Gruppen erstellen"))
                }
                OutlinedButton(onClick = { openDrawing(null, null) }, enabled = !planMutating.value) {
                    Text(tr("diary.createDrawing", "Übungszeichnung erstellen"))
                }
                // Unlike its neighbours, this button ignores planMutating; the dialog it opens
                // saves through its own busy flag.
                OutlinedButton(onClick = { showPredefined.value = true }) {
                    Text(tr("diary.standardActivities", "Standardaktivitäten"))
                }
            }
            OutlinedButton(onClick = {
                scope.launch {
                    try {
                        // One file per training day in the app cache, so exporting the same day
                        // again overwrites the earlier file.
                        val file = File(androidCtx.cacheDir, "trainingsplan-${date.id}.pdf")
                        // For the time label, a start of 18:00 and an end of 20:00 give "18:00 –
                        // 20:00"; with only one of them set it is that value alone, and with
                        // neither it is empty. The club name is empty when clubId is not among the
                        // loaded clubs.
                        writeTrainingPlanPdf(
                            outFile = file,
                            clubName = clubState.clubs.firstOrNull { it.id == clubId }?.name.orEmpty(),
                            dateLabel = formatIsoDateForDisplay(date.date),
                            timeLabel = listOfNotNull(date.trainingStart, date.trainingEnd).joinToString(" – "),
                            planItems = planItems.value,
                            timeblockFallback = timeblockLabel,
                        )
                        // Sharing starts only after the file is written. A failure in either step
                        // ends up in planActionError.
                        sharePdfFile(androidCtx, file, tr("diary.trainingPlanPdfShort", "Trainingsplan als PDF"))
                    } catch (e: Throwable) {
                        planActionError.value = e.message
                    }
                }
            }) { Text(tr("diary.trainingPlanPdfShort", "Trainingsplan als PDF")) }
        }
        // Shown below the toolbar regardless of which dialog is open.
        planActionError.value?.let { Text(it, color = MaterialTheme.colors.error) }

        // Training groups of the day
        if (planGroups.value.isNotEmpty()) {
            Text(tr("diary.groupsSection", "Gruppen"), style = MaterialTheme.typography.subtitle1)
        }
        planGroups.value.forEachIndexed { index, group ->
            Row(
                modifier = Modifier.fillMaxWidth().testTag("planGroup:$index"),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // The lead is added in parentheses only when it is not blank. A group "A" with
                // lead "B" shows "A (B)"; with a null or blank lead it shows just "A".
                Text(group.name + (group.lead?.takeIf { it.isNotBlank() }?.let { " ($it)" } ?: ""))
                if (canWrite) {
                    Row {
                        // The edit fields are filled before editingGroup is set, so the dialog
                        // opens already showing the group's current values.
                        TextButton(onClick = {
                            editGroupName.value = group.name
                            editGroupLead.value = group.lead.orEmpty()
                            editingGroup.value = group
                        }) { Text(tr("common.edit", "Bearbeiten")) }
                        TextButton(onClick = {
                            scope.launch {
                                // Runs on tap. The helper gets setters instead of states, and its
                                // reload callback replaces items and groups together in one step.
                                deleteTrainingGroupAndReload(
                                    { planMutating.value = it }, dependencies, group, clubId, date.id,
                                    { items, groups -> planItems.value = items; planGroups.value = groups },
                                    { planActionError.value = it },
                                )
                            }
                        }) { Text(tr("diary.deleteGroup", "Gruppe löschen")) }
                    }
                }
            }
        }

        // Plan items
        val sorted = planItems.value.sortedWith(SameTrainingPlanScope)
        // Everything below uses sorted, ordered by SameTrainingPlanScope. The shown numbers, the
        // test tags and the positions handed to the move actions all refer to this order, not to
        // the order inside planItems.
        if (sorted.isEmpty()) Text(tr("diary.planEmptyState", "Im Trainingsplan ist noch nichts eingetragen."))
        sorted.forEachIndexed { index, item ->
            val title = item.displayTitle(timeblockLabel).ifBlank { tr("diary.activity", "Aktivität") }
            // The item's own drawing wins when it is not blank; otherwise the predefined
            // activity's display drawing is used, and null hides the view button. The title above
            // falls back to the word for activity when displayTitle gives a blank string.
            val drawing = item.drawingData?.takeIf { it.isNotBlank() } ?: item.predefinedActivity.drawingDataForDisplay()
            Card(modifier = Modifier.fillMaxWidth().testTag("planItem:$index")) {
                Column(modifier = Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Numbered from 1: the row at index 2 reads "3. " plus its title and a suffix
                    // such as " — 15 min". The group line below uses the item's embedded group
                    // name first and the day's group looked up by groupId second, and is left out
                    // when both are null.
                    Text("${index + 1}. $title" + durationSuffix(item.duration, item.durationText))
                    (item.planGroup?.name ?: groupName(item.groupId))?.let { Text("${tr("diary.groupsLabel", "Gruppe")}: $it") }
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        if (drawing != null) {
                            TextButton(onClick = { viewerDrawing.value = title to drawing }) { Text("Zeichnung ansehen") }
                        }
                        if (canWrite) {
                            // Up passes index and down passes index + 2. For the row shown as "3."
                            // (index 2), up passes 2 and down passes 4, the numbers shown in front
                            // of the rows above and below. Up is disabled on the first row and
                            // down on the last.
                            TextButton(onClick = {
                                scope.launch {
                                    MovePlanActivityAction(
                                        dependencies, clubId, item, index, date, planMutating, planActionError, planItems,
                                    ).execute()
                                }
                            }, enabled = index > 0 && !planMutating.value) { Text("Hoch") }
                            TextButton(onClick = {
                                scope.launch {
                                    MovePlanActivityAction(
                                        dependencies, clubId, item, index + 2, date, planMutating, planActionError, planItems,
                                    ).execute()
                                }
                            }, enabled = index < sorted.lastIndex && !planMutating.value) { Text("Runter") }
                            // Time blocks get an empty name because their edit dialog hides the
                            // name field. The picker state is cleared, so an earlier search does
                            // not show up, and minutes appear as text, empty when unset.
                            TextButton(onClick = {
                                planName.value = title.takeIf { !item.isTimeblock }.orEmpty()
                                planPickedPredefinedId.value = null
                                editPicked.value = null
                                editPredefQuery.value = ""
                                editPredefResults.value = emptyList()
                                planDuration.value = item.duration?.toString().orEmpty()
                                planDurationText.value = item.durationText.orEmpty()
                                planGroupId.value = item.groupId
                                editingPlanItem.value = item
                            }) { Text(tr("common.edit", "Bearbeiten")) }
                            // The group dialog opens with the item's current group already
                            // selected.
                            TextButton(onClick = {
                                assignPlanGroupId.value = item.groupId
                                assignPlanItem.value = item
                            }) { Text(tr("diary.selectTrainingGroup", "Gruppe zuordnen")) }
                            // The shown title is passed only as the dialog heading; the link work
                            // uses item.id.
                            TextButton(onClick = { openAssign(item.id, title, nested = false) }) {
                                Text(tr("diary.assignShort", "Teilnehmer"))
                            }
                            // Only non-timeblock items get the drawing button, and only time
                            // blocks get the group-activity button below.
                            if (!item.isTimeblock) {
                                TextButton(onClick = { openDrawing(item, null) }) { Text("Zeichnen") }
                            }
                            if (item.isTimeblock) {
                                // Resets the group choice, so each opening of the group-activity
                                // dialog starts with no group and the user has to pick one.
                                TextButton(onClick = {
                                    addPlanGroupActivityGroupId.value = null
                                    showAddPlanGroupActivity.value = true
                                }) { Text(tr("diary.addGroupActivity", "Gruppenaktivität hinzufügen")) }
                            }
                            TextButton(onClick = {
                                scope.launch {
                                    // The delete action receives both list states, together with
                                    // the busy and error states.
                                    DeletePlanActivityAction(
                                        dependencies, clubId, item, date, planMutating, planActionError, planItems, planGroups,
                                    ).execute()
                                }
                            }, enabled = !planMutating.value) { Text(tr("diary.delete", "Löschen")) }
                        }
                    }
                    // Group activities are drawn indented under their item, tagged by item index
                    // and nested index.
                    item.groupActivities.forEachIndexed { nIndex, nested ->
                        val nestedTitle = nested.groupPredefinedActivity.displayLabel().ifBlank { tr("diary.activity", "Aktivität") }
                        val nestedDrawing = nested.drawingData?.takeIf { it.isNotBlank() }
                            ?: nested.groupPredefinedActivity.drawingDataForDisplay()
                        Column(modifier = Modifier.padding(start = 16.dp).testTag("nested:$index:$nIndex")) {
                            // A missing or unknown group gives an empty name, so the line then
                            // starts with ": " followed by the title and the duration suffix.
                            Text(
                                "${groupName(nested.groupId) ?: ""}: $nestedTitle" + durationSuffix(nested.duration, nested.durationText),
                            )
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                if (nestedDrawing != null) {
                                    TextButton(onClick = { viewerDrawing.value = nestedTitle to nestedDrawing }) {
                                        Text("Zeichnung ansehen")
                                    }
                                }
                                // Copied to a local val so that the null check below smart-casts
                                // it inside the click lambdas. Group activities without an id show
                                // no write buttons.
                                val nestedId = nested.id
                                if (canWrite && nestedId != null) {
                                    // The dialog fields are filled from the activity before the
                                    // target is set, so the dialog opens showing its current
                                    // values.
                                    TextButton(onClick = {
                                        nestedDuration.value = nested.duration?.toString().orEmpty()
                                        nestedDurationText.value = nested.durationText.orEmpty()
                                        nestedDurationTarget.value = nested
                                    }) { Text(tr("diary.duration", "Dauer")) }
                                    TextButton(onClick = { openAssign(nestedId, nestedTitle, nested = true) }) {
                                        Text(tr("diary.assignShort", "Teilnehmer"))
                                    }
                                    // Passes the parent item along with the group activity;
                                    // openDrawing then prefers the group activity's predefined
                                    // drawing.
                                    TextButton(onClick = { openDrawing(item, nested) }) { Text("Zeichnen") }
                                    TextButton(onClick = {
                                        scope.launch {
                                            // Receives only planItems, not the group list, along
                                            // with the busy and error states.
                                            planNestedGroupDelete(
                                                dependencies, clubId, nestedId, date, planMutating, planActionError, planItems,
                                            )
                                        }
                                    }, enabled = !planMutating.value) { Text(tr("diary.delete", "Löschen")) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each dialog below is driven by its flag or nullable target. Dismissing one simply clears
     * that flag or target.
     */
    if (showAddPlanActivity.value) {
        PlanDialog(
            onDismissRequest = { showAddPlanActivity.value = false },
            title = { Text(tr("diary.addActivity", "Aktivität hinzufügen")) },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Ticking the time-block box hides the picker and the name field; minutes,
                    // duration text and group still apply.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = newPlanIsTimeblock.value, onCheckedChange = { newPlanIsTimeblock.value = it })
                        Text(tr("diary.addTimeblock", "Zeitblock"))
                    }
                    if (!newPlanIsTimeblock.value) {
                        // A pick fills the name, and it copies minutes and duration text only when
                        // the DTO has them, so values typed earlier stay otherwise.
                        PredefinedPicker(dependencies, newPlanPredefQuery, newPlanPredefResults) { dto ->
                            newPlanPickedPredefined.value = dto
                            newPlanActivityName.value = dto.displayLabel()
                            dto.duration?.let { newPlanDuration.value = it.toString() }
                            dto.durationText?.let { newPlanDurationText.value = it }
                        }
                        // Any edit of the name sets the picked predefined activity back to null.
                        PlanTextField(newPlanActivityName, tr("diary.activity", "Aktivität")) { newPlanPickedPredefined.value = null }
                    }
                    PlanTextField(newPlanDuration, "Minuten")
                    PlanTextField(newPlanDurationText, "Dauer Text")
                    // GroupChoice draws nothing when the day has no groups, and the target group
                    // then stays at whatever value it last had.
                    GroupChoice(planGroups.value, newPlanTargetGroupId)
                    planActionError.value?.let { Text(it, color = MaterialTheme.colors.error) }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    if (!newPlanIsTimeblock.value && newPlanActivityName.value.isBlank() && newPlanPickedPredefined.value == null) {
                        // A time block needs nothing here; any other entry needs a name or a
                        // picked predefined activity. A blank name with no pick shows this message
                        // and keeps the dialog open.
                        planActionError.value = tr("diary.activityRequired", "Bitte eine Aktivität eingeben.")
                        // Returns from the click handler only; no coroutine is started.
                        return@TextButton
                    }
                    scope.launch {
                        // The helper gets every dialog state, including the open flag and the
                        // search fields, as well as both list states.
                        submitDiaryPlanActivity(
                            dependencies, clubId, date, planMutating, planActionError, newPlanIsTimeblock, newPlanActivityName,
                            newPlanPickedPredefined, newPlanDuration, newPlanDurationText, newPlanTargetGroupId, newPlanPredefQuery,
                            newPlanPredefResults, showAddPlanActivity, planItems, planGroups,
                        )
                    }
                }, enabled = !planMutating.value) { Text("Speichern") }
            },
            dismissButton = { TextButton(onClick = { showAddPlanActivity.value = false }) { Text("Abbrechen") } },
        )
    }

    /**
     * editItem is the value captured when the dialog opened; a reload of planItems does not
     * replace it while the dialog is open.
     */
    editingPlanItem.value?.let { editItem ->
        PlanDialog(
            onDismissRequest = { editingPlanItem.value = null },
            title = { Text(tr("diary.editActivity", "Aktivität bearbeiten")) },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Time blocks keep their name: only minutes, duration text and group can be
                    // edited for them.
                    if (!editItem.isTimeblock) {
                        // A pick copies the name and minutes, and it leaves the duration text as
                        // it was.
                        PredefinedPicker(dependencies, editPredefQuery, editPredefResults) { dto ->
                            editPicked.value = dto
                            planPickedPredefinedId.value = dto.id
                            planName.value = dto.displayLabel()
                            dto.duration?.let { planDuration.value = it.toString() }
                        }
                        // Editing the name clears the picked id, just as the add dialog clears its
                        // picked activity.
                        PlanTextField(planName, tr("diary.activity", "Aktivität")) { planPickedPredefinedId.value = null }
                    }
                    PlanTextField(planDuration, "Minuten")
                    PlanTextField(planDurationText, "Dauer Text")
                    GroupChoice(planGroups.value, planGroupId)
                    planActionError.value?.let { Text(it, color = MaterialTheme.colors.error) }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // The original item is passed with the edited fields, the dialog state and
                        // both list states.
                        savePlanActivity(
                            editItem, dependencies, clubId, date, planMutating, planActionError, planPickedPredefinedId, planDuration,
                            planDurationText, planGroupId, planName, editingPlanItem, planItems, planGroups,
                        )
                    }
                }, enabled = !planMutating.value) { Text("Speichern") }
            },
            dismissButton = { TextButton(onClick = { editingPlanItem.value = null }) { Text("Abbrechen") } },
        )
    }

    assignPlanItem.value?.let { item ->
        PlanDialog(
            onDismissRequest = { assignPlanItem.value = null },
            title = { Text(tr("diary.selectTrainingGroup", "Gruppe zuordnen")) },
            text = {
                Column {
                    // Offers a no-group button, which sets the selection to null when the day has
                    // groups.
                    GroupChoice(planGroups.value, assignPlanGroupId)
                    planActionError.value?.let { Text(it, color = MaterialTheme.colors.error) }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // The selected group id is read at tap time. Busy, error, dialog and list
                        // updates go through setter lambdas.
                        updateDiaryPlanAssignment(
                            dependencies, clubId, item, date, { planMutating.value = it }, { planActionError.value = it },
                            assignPlanGroupId.value, { assignPlanItem.value = it }, { planItems.value = it }, { planGroups.value = it },
                        )
                    }
                }, enabled = !planMutating.value) { Text("Speichern") }
            },
            dismissButton = { TextButton(onClick = { assignPlanItem.value = null }) { Text("Abbrechen") } },
        )
    }

    /**
     * Member names come from the club's member list; the participant list comes from openAssign.
     */
    assignTarget.value?.let { target ->
        val members = membersState.members
        // Only participants for which isPresentParticipant holds are listed and can be ticked.
        val present = participants.value.filter { it.isPresentParticipant() }
        PlanDialog(
            onDismissRequest = { assignTarget.value = null },
            title = { Text("${tr("diary.assignParticipants", "Teilnehmer zuordnen")}: ${target.title}") },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    // The empty hint waits until loading has finished, so it is hidden while the
                    // busy flag is set.
                    if (!assignParticipantsBusy.value && present.isEmpty()) {
                        Text(tr("diary.noParticipants", "Für diesen Trainingstag sind keine Teilnehmer vorhanden."))
                    }
                    present.forEach { p ->
                        val m = members.firstOrNull { it.id == p.memberId }
                        // The label is built from the member's first and last names and trimmed,
                        // so a missing part leaves no stray space. A participant with no matching
                        // member shows as "#" followed by the member id, for example "#42".
                        val label = m?.let { "${it.firstName} ${it.lastName}".trim() } ?: "#${p.memberId}"
                        val checked = p.id in assigningParticipantIds.value
                        Row(
                            // Not tickable while the links load: the load would reset the tick.
                            modifier = Modifier.fillMaxWidth().clickable(enabled = !assignParticipantsBusy.value) {
                                // A new set is assigned on every toggle, so the state value
                                // changes and the row recomposes.
                                assigningParticipantIds.value =
                                    if (checked) assigningParticipantIds.value - p.id else assigningParticipantIds.value + p.id
                            },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // With onCheckedChange null the checkbox handles no clicks of its own,
                            // so taps on the box and on the label both reach the row.
                            Checkbox(checked = checked, onCheckedChange = null)
                            Text(label)
                        }
                    }
                    assignParticipantsError.value?.let { Text(it, color = MaterialTheme.colors.error) }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // The ids are passed as a lambda, so the helper reads the set when it
                        // calls it, not when the button is tapped. Save is disabled while busy or
                        // when no participant is present.
                        assignParticipants(
                            dependencies, clubId, DiaryDateActivityItem(id = target.activityId),
                            { assignParticipantsBusy.value = it }, { assignParticipantsError.value = it },
                            { assigningParticipantIds.value }, { assignTarget.value = null },
                        )
                    }
                }, enabled = !assignParticipantsBusy.value && present.isNotEmpty()) { Text("Speichern") }
            },
            dismissButton = { TextButton(onClick = { assignTarget.value = null }) { Text("Abbrechen") } },
        )
    }

    if (showAddTrainingGroup.value) {
        PlanDialog(
            onDismissRequest = { showAddTrainingGroup.value = false },
            title = { Text(tr("diary.createGroups", "Gruppen erstellen")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    PlanTextField(newTrainingGroupName, "Name")
                    PlanTextField(newTrainingGroupLead, "Leitung")
                    PlanTextField(newTrainingGroupCount, tr("diary.numberOfGroups", "Anzahl Gruppen"))
                    planActionError.value?.let { Text(it, color = MaterialTheme.colors.error) }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val count = newTrainingGroupCount.value.trim().toIntOrNull()
                    if (newTrainingGroupName.value.isBlank() || count == null || count < 1) {
                        // The count is trimmed and parsed: "3" passes, while "0", "-1", "" or
                        // "abc" show this message. A blank name fails the same check.
                        planActionError.value = "Bitte einen Namen und eine Anzahl ab 1 eingeben."
                        return@TextButton
                    }
                    scope.launch {
                        // The trimmed name is passed by value. The lead, the form fields, the open
                        // flag and the group list are passed as states.
                        AddTrainingGroupsAction(
                            count, dependencies, clubId, date, planMutating, planActionError, newTrainingGroupName.value.trim(),
                            newTrainingGroupLead, newTrainingGroupName, newTrainingGroupCount, showAddTrainingGroup, planGroups,
                        ).execute()
                    }
                }, enabled = !planMutating.value) { Text("Speichern") }
            },
            dismissButton = { TextButton(onClick = { showAddTrainingGroup.value = false }) { Text("Abbrechen") } },
        )
    }

    editingGroup.value?.let { group ->
        PlanDialog(
            onDismissRequest = { editingGroup.value = null },
            title = { Text(tr("diary.groupManagement", "Gruppe bearbeiten")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    PlanTextField(editGroupName, "Name")
                    PlanTextField(editGroupLead, "Leitung")
                    planActionError.value?.let { Text(it, color = MaterialTheme.colors.error) }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // The old error is cleared first, so any message still visible afterwards
                        // comes from this save.
                        planActionError.value = null
                        // The success callback replaces the group list and closes the dialog in
                        // one step; the plan items are not reloaded here.
                        diaryTrainingGroupsEditorSave(
                            dependencies, group, clubId, date.id, editGroupName.value, editGroupLead.value,
                            { planMutating.value = it }, { planActionError.value = it },
                            { groups -> planGroups.value = groups; editingGroup.value = null },
                        )
                    }
                }, enabled = !planMutating.value) { Text("Speichern") }
            },
            dismissButton = { TextButton(onClick = { editingGroup.value = null }) { Text("Abbrechen") } },
        )
    }

    if (showAddPlanGroupActivity.value) {
        PlanDialog(
            onDismissRequest = { showAddPlanGroupActivity.value = false },
            title = { Text(tr("diary.addGroupActivity", "Gruppenaktivität hinzufügen")) },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // allowNone is false, so only real groups are offered, matching the check on
                    // confirm that refuses a null group.
                    GroupChoice(planGroups.value, addPlanGroupActivityGroupId, allowNone = false)
                    PredefinedPicker(dependencies, scopedPredefQuery, scopedPredefResults) { dto ->
                        scopedPickedPredefined.value = dto
                        newScopedActivityName.value = dto.displayLabel()
                        dto.duration?.let { newScopedDuration.value = it.toString() }
                        dto.durationText?.let { newScopedDurationText.value = it }
                    }
                    PlanTextField(newScopedActivityName, tr("diary.activity", "Aktivität")) { scopedPickedPredefined.value = null }
                    PlanTextField(newScopedDuration, "Minuten")
                    PlanTextField(newScopedDurationText, "Dauer Text")
                    planActionError.value?.let { Text(it, color = MaterialTheme.colors.error) }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val gid = addPlanGroupActivityGroupId.value
                    if (gid == null || (newScopedActivityName.value.isBlank() && scopedPickedPredefined.value == null)) {
                        // Shown when no group is chosen, or when the name is blank and nothing was
                        // picked.
                        planActionError.value = tr("diary.selectGroupAndActivity", "Bitte eine Gruppe wählen und eine Aktivität eingeben.")
                        return@TextButton
                    }
                    scope.launch {
                        // gid is the value checked above; the group state itself is passed as
                        // well.
                        submitDiaryPlanGroupActivity(
                            dependencies, clubId, date, gid, planMutating, planActionError, newScopedActivityName,
                            scopedPickedPredefined, newScopedDuration, newScopedDurationText, scopedPredefQuery, scopedPredefResults,
                            addPlanGroupActivityGroupId, showAddPlanGroupActivity, planItems, planGroups,
                        )
                    }
                }, enabled = !planMutating.value) { Text("Speichern") }
            },
            dismissButton = { TextButton(onClick = { showAddPlanGroupActivity.value = false }) { Text("Abbrechen") } },
        )
    }

    nestedDurationTarget.value?.let { nested ->
        PlanDialog(
            onDismissRequest = { nestedDurationTarget.value = null },
            title = { Text(tr("diary.editGroupActivity", "Gruppenaktivität bearbeiten")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    PlanTextField(nestedDuration, "Minuten")
                    PlanTextField(nestedDurationText, "Dauer Text")
                    planActionError.value?.let { Text(it, color = MaterialTheme.colors.error) }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        planActionError.value = null
                        // A null id ends the coroutine without a call. The button that opens this
                        // dialog is only shown for group activities whose id is not null.
                        updateNestedPlanDuration(
                            nested, nested.id ?: return@launch, clubId, date.id, dependencies, nestedDuration.value,
                            nestedDurationText.value, { planMutating.value = it }, { planActionError.value = it },
                            { items -> planItems.value = items; nestedDurationTarget.value = null },
                        )
                    }
                }, enabled = !planMutating.value) { Text("Speichern") }
            },
            dismissButton = { TextButton(onClick = { nestedDurationTarget.value = null }) { Text("Abbrechen") } },
        )
    }

    drawingTarget.value?.let { target ->
        DiaryCourtDrawingDialog(
            dto = target.initial,
            onDismiss = { drawingTarget.value = null },
            onSave = { body ->
                scope.launch {
                    // The helper gets the initial DTO, the group activity and the item from the
                    // target. drawingGroupId is passed as it is, and openDrawing sets it to null
                    // on each opening.
                    savePlanSupplement(
                        target.initial, target.nested, target.item, drawingGroupId.value, body, clubId, date.id, dependencies,
                        { planMutating.value = it }, { planActionError.value = it },
                        { items -> planItems.value = items; drawingTarget.value = null },
                    )
                }
            },
        )
    }

    /**
     * The pair is split into title and JSON, and fromJson runs again on every recomposition of
     * this block.
     */
    viewerDrawing.value?.let { (title, json) ->
        DiaryCourtDrawingViewerDialog(
            title = title,
            data = DiaryCourtDrawingData.fromJson(json),
            onDismiss = { viewerDrawing.value = null },
        )
    }

    /**
     * The predefined-activities dialog manages its own state; closing it only clears this flag.
     */
    if (showPredefined.value) {
        PredefinedActivitiesDialog(dependencies, onDismiss = { showPredefined.value = false })
    }
}

/** A dialog with a title, scrollable content and a button row (confirm, dismiss). */
@Composable
private fun PlanDialog(
    onDismissRequest: () -> Unit,
    title: @Composable () -> Unit,
    text: @Composable () -> Unit,
    confirmButton: @Composable () -> Unit,
    dismissButton: @Composable () -> Unit,
) {
    // A fixed width: text fields in a wrap-content dialog window keep re-measuring it.
    val width = (LocalConfiguration.current.screenWidthDp * 0.9f).coerceAtMost(560f).dp
    // Turning off the platform width lets the fixed width below apply. A 400 dp wide screen gives
    // 360 dp, and a 700 dp screen gives 630 dp, capped at 560 dp.
    Dialog(onDismissRequest = onDismissRequest, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.widthIn(min = width, max = width), shape = MaterialTheme.shapes.medium) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                ProvideTextStyle(MaterialTheme.typography.h6) { title() }
                // weight with fill = false lets tall content shrink so the button row stays
                // visible, without stretching short content.
                Box(modifier = Modifier.weight(1f, fill = false)) { text() }
                // Dismiss comes first and confirm second, so confirm sits at the right edge.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    dismissButton()
                    confirmButton()
                }
            }
        }
    }
}

/**
 * Duration text wins over minutes. The text "3 x 10" gives " — 3 x 10", a blank text with 15
 * minutes gives " — 15 min", and neither gives an empty string.
 */
private fun durationSuffix(duration: Int?, durationText: String?): String {
    val text = durationText?.takeIf { it.isNotBlank() }
    return when {
        text != null -> " — $text"
        duration != null -> " — $duration min"
        else -> ""
    }
}

@Composable
private fun PlanTextField(state: MutableState<String>, label: String, onEdit: () -> Unit = {}) {
    // onEdit runs after every change, once the new value is already in the state.
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it; onEdit() },
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}

/** One button per training group of the day; the chosen one is bracketed. allowNone adds "no group". */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun GroupChoice(groups: List<DiaryPlanGroup>, selected: MutableState<Int?>, allowNone: Boolean = true) {
    // With no groups nothing is drawn, and selected keeps its current value.
    if (groups.isEmpty()) return
    FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        if (allowNone) {
            OutlinedButton(onClick = { selected.value = null }) {
                // The current choice is shown in square brackets, both for no group here and for
                // the named groups below.
                Text(if (selected.value == null) "[Keine Gruppe]" else "Keine Gruppe")
            }
        }
        groups.forEach { g ->
            OutlinedButton(onClick = { selected.value = g.id }) {
                Text(if (selected.value == g.id) "[${g.name}]" else g.name)
            }
        }
    }
}

/** Search field for predefined activities; each hit is a row that picks it. */
@Composable
private fun PredefinedPicker(
    dependencies: AppDependencies,
    query: MutableState<String>,
    results: MutableState<List<PredefinedActivityDto>>,
    onPick: (PredefinedActivityDto) -> Unit,
) {
    // Renders the search field and its hits straight into the caller's column, with no container
    // of its own.
    val lang = LocalLanguageCode.current
    PlanTextField(query, MobileStrings.get(lang, "predefinedActivities.searchPlaceholder", "Standardaktivität suchen"))
    // Keyed on the query text: each keystroke cancels the running search and starts a new one.
    LaunchedEffect(query.value) {
        val q = query.value.trim()
        // A blank query clears the hits without calling the manager. Any failure other than
        // cancellation gives an empty list.
        results.value = if (q.isEmpty()) emptyList() else {
            try {
                dependencies.diaryManager.searchPredefinedActivities(q)
            } catch (e: CancellationException) {
                // Rethrown so that a superseded search does not overwrite the results with an
                // empty list.
                throw e
            } catch (_: Throwable) {
                emptyList()
            }
        }
    }
    results.value.forEach { dto ->
        Text(
            "» ${dto.displayLabel()}",
            modifier = Modifier.fillMaxWidth().clickable {
                // The callback runs first, then the hits are cleared. The query stays unchanged,
                // so the effect does not rerun and the list stays collapsed until the query
                // changes.
                onPick(dto)
                results.value = emptyList()
            }.padding(4.dp),
            color = Color(0xFF1565C0),
        )
    }
}

/** The club's predefined activities: search, pick one and edit it, or create a new one (savePredefinedActivity). */
@Composable
private fun PredefinedActivitiesDialog(dependencies: AppDependencies, onDismiss: () -> Unit) {
    // Has two modes: a list while editing is null, and a form while it holds a DTO.
    val lang = LocalLanguageCode.current
    fun tr(key: String, fallback: String) = MobileStrings.get(lang, key, fallback)
    val scope = rememberCoroutineScope()
    val all = remember { mutableStateOf<List<PredefinedActivityDto>>(emptyList()) }
    // A counter whose increment reruns the load effect below.
    val reload = remember { mutableStateOf(0) }
    val editing = remember { mutableStateOf<PredefinedActivityDto?>(null) }
    // Tells creating apart from editing, since editing is non-null in both cases.
    val isNew = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    val name = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val duration = remember { mutableStateOf("") }
    val durationText = remember { mutableStateOf("") }
    val exclude = remember { mutableStateOf(false) }
    // Load failures go to err; cancellation is rethrown and leaves err unchanged.
    LaunchedEffect(reload.value) {
        try {
            all.value = dependencies.diaryManager.listPredefinedActivities()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            err.value = e.message
        }
    }
    // Fills the form from a DTO, or with blank fields for a new entry; the statistics flag
    // defaults to false.
    fun open(dto: PredefinedActivityDto?) {
        isNew.value = dto == null
        name.value = dto?.name.orEmpty()
        code.value = dto?.code.orEmpty()
        description.value = dto?.description.orEmpty()
        duration.value = dto?.duration?.toString().orEmpty()
        durationText.value = dto?.durationText.orEmpty()
        exclude.value = dto?.excludeFromStats ?: false
        err.value = null
        // For a new entry a DTO with id 0 is stored only to make current non-null so the form
        // shows. isNew is passed to the save separately.
        editing.value = dto ?: PredefinedActivityDto(id = 0)
    }
    // A snapshot of the mode for this composition; the content and both buttons branch on it.
    val current = editing.value
    PlanDialog(
        onDismissRequest = onDismiss,
        title = { Text(tr("navigation.predefinedActivities", "Standardaktivitäten")) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // List mode: each row opens its activity in the form, and the button below opens
                // an empty one.
                if (current == null) {
                    all.value.forEach { dto ->
                        Text(
                            dto.displayLabel() + durationSuffix(dto.duration, dto.durationText),
                            modifier = Modifier.fillMaxWidth().clickable { open(dto) }.padding(4.dp),
                        )
                    }
                    TextButton(onClick = { open(null) }) { Text(tr("predefinedActivities.new", "Neu")) }
                } else {
                    PlanTextField(name, tr("predefinedActivities.name", "Name"))
                    PlanTextField(code, tr("predefinedActivities.code", "Kürzel"))
                    PlanTextField(description, tr("predefinedActivities.description", "Beschreibung"))
                    PlanTextField(duration, tr("predefinedActivities.duration", "Dauer (Minuten)"))
                    PlanTextField(durationText, tr("predefinedActivities.durationText", "Dauer Text"))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = exclude.value, onCheckedChange = { exclude.value = it })
                        Text(tr("predefinedActivities.excludeFromStats", "Nicht in Statistik"))
                    }
                }
                err.value?.let { Text(it, color = MaterialTheme.colors.error) }
            }
        },
        confirmButton = {
            if (current != null) {
                // The confirm button exists only in form mode.
                TextButton(onClick = {
                    scope.launch {
                        // The trailing lambda returns to the list and increments reload, which
                        // reruns the list load.
                        savePredefinedActivity(
                            busy, err, duration, name, code, description, durationText, exclude, isNew.value,
                            dependencies.predefinedActivitiesApi, current,
                        ) {
                            editing.value = null
                            reload.value += 1
                        }
                    }
                }, enabled = !busy.value) { Text("Speichern") }
            }
        },
        dismissButton = {
            TextButton(onClick = { if (current != null) editing.value = null else onDismiss() }) {
                // In the form this goes back to the list; in the list it closes the dialog.
                Text(if (current != null) "Zurück" else "Schließen")
            }
        },
    )
}

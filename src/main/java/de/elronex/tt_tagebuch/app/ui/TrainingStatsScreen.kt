/*
 * Shows a club's training statistics, built from the state of dependencies.trainingStatsManager,
 * which loadTrainingStats fills once per club. Three saveable filter keys (weekday, training day,
 * group) and a sort field with a direction run through TrainingStatsDerived on every
 * recomposition, and each card reads from the resulting day and member lists. Every label goes
 * through trainingStatsTr with the current language code and a German fallback. StatsDropdown
 * passes the picked option key back, and the screen stores it as state. The CSV export writes the
 * currently sorted member list on the IO dispatcher.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.app.stats.TrainingStatsDerived
import de.elronex.tt_tagebuch.app.stats.weekdayDe
import de.elronex.tt_tagebuch.shared.api.models.canReadStatistics
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Takes an already resolved, non-null language code, unlike the tr helpers that accept null.
 */
internal fun trainingStatsTr(languageCode: String, key: String, fallback: String): String =
    MobileStrings.get(languageCode, key, fallback)

/**
 * The German locale gives a comma decimal with one place, e.g. 3.46 becomes "3,5" and 12.0 becomes
 * "12,0"; every average and rate on the screen uses it.
 */
private fun fmt1(value: Double): String = String.format(Locale.GERMAN, "%.1f", value)

/**
 * Training statistics of the club: filters by weekday, training day and group, overview, monthly
 * trend, weekday stats, member distribution, group performance, age groups and the sortable member
 * list with CSV export.
 */
@Composable
fun TrainingStatsScreen(dependencies: AppDependencies) {
    val lang = LocalLanguageCode.current
    // Local shorthand bound to the composition's language code, so each label call passes only the
    // key and the German fallback.
    fun tr(key: String, fallback: String) = trainingStatsTr(lang, key, fallback)
    val clubState by dependencies.clubManager.state.collectAsState()
    // Without a selected club the composable emits nothing and returns before any state or effect
    // below is created.
    val clubId = clubState.currentClubId ?: return
    val permissions = clubState.currentPermissions
    // A null permission set counts as allowed, so the screen renders while permissions are still
    // unknown; only an explicit lack of statistics read access shows the notice.
    if (permissions != null && !permissions.canReadStatistics()) {
        Text(tr("trainingStats.noPermission", "Keine Berechtigung für die Statistik."), modifier = Modifier.padding(16.dp))
        return
    }
    val state by dependencies.trainingStatsManager.state.collectAsState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Filter and sort values use rememberSaveable, so they survive rotation; "all" is the key
    // every filter dropdown offers first for no filter.
    var selectedWeekday by rememberSaveable { mutableStateOf("all") }
    var selectedTrainingDay by rememberSaveable { mutableStateOf("all") }
    var selectedGroup by rememberSaveable { mutableStateOf("all") }
    var sortField by rememberSaveable { mutableStateOf("name") }
    var sortAsc by rememberSaveable { mutableStateOf(true) }
    // The export error is only remembered, so a configuration change drops it.
    var exportError by remember { mutableStateOf<String?>(null) }

    // Keyed by clubId, so switching clubs cancels a running load and starts a new one, while
    // recompositions with the same club do not reload.
    LaunchedEffect(clubId) { loadTrainingStats(dependencies, clubId) }

    // The derivation chain runs anew on each recomposition: the weekday narrows the days, the
    // training-day key narrows them further, and that day's participants plus the group filter
    // narrow the members.
    val stats = state.stats
    val allDays = stats?.trainingDays.orEmpty()
    val allMembers = stats?.members.orEmpty()
    val daysByWeekday = TrainingStatsDerived.trainingDaysByWeekday(allDays, selectedWeekday)
    val days = TrainingStatsDerived.filteredTrainingDays(daysByWeekday, selectedTrainingDay)
    // Participant ids are looked up in allDays, not daysByWeekday, so the training-day key is
    // resolved against the full day list.
    val participantIds = TrainingStatsDerived.trainingDayParticipantIds(allDays, selectedTrainingDay)
    val members = TrainingStatsDerived.filteredMembers(allMembers, selectedGroup, participantIds)
    val overview = TrainingStatsDerived.filteredOverview(days, members)
    val sorted = TrainingStatsDerived.sortedMembers(members, sortField, sortAsc)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(tr("trainingStats.title", "Trainingsstatistik"), style = MaterialTheme.typography.h6)
        if (state.isLoading) CircularProgressIndicator()
        state.error?.let { Text(it, color = MaterialTheme.colors.error) }

        StatsDropdown(
            label = tr("trainingStats.weekday", "Wochentag") + ": " +
                (selectedWeekday.toIntOrNull()?.let { weekdayDe.getOrNull(it) } ?: tr("trainingStats.all", "Alle")),
            options = listOf("all" to tr("trainingStats.all", "Alle")) + weekdayDe.mapIndexed { i, name -> i.toString() to name },
        ) {
            selectedWeekday = it
            // The training-day choice is reset because the day options below depend on the
            // weekday, and an id from the previous weekday would no longer be among them.
            selectedTrainingDay = "all"
        }
        StatsDropdown(
            label = tr("trainingStats.trainingDay", "Trainingstag") + ": " +
                (daysByWeekday.find { it.id.toString() == selectedTrainingDay }?.let { TrainingStatsDerived.formatDateGerman(it.date) }
                    ?: tr("trainingStats.all", "Alle")),
            options = listOf("all" to tr("trainingStats.all", "Alle")) +
                daysByWeekday.map { it.id.toString() to TrainingStatsDerived.formatDateGerman(it.date) },
        ) { selectedTrainingDay = it }
        // Group options come from all members, not the filtered ones, so picking a training day
        // never shortens this list.
        val groupOptions = TrainingStatsDerived.trainingGroupOptions(allMembers)
        StatsDropdown(
            label = tr("trainingStats.group", "Gruppe") + ": " +
                (groupOptions.find { it.first == selectedGroup }?.second ?: tr("trainingStats.all", "Alle")),
            options = listOf("all" to tr("trainingStats.all", "Alle")) + groupOptions,
        ) { selectedGroup = it }

        StatsCard(tr("trainingStats.overview", "Übersicht")) {
            Text("${tr("trainingStats.trainings", "Trainings")}: ${days.size}")
            Text("${tr("trainingStats.members", "Mitglieder")}: ${members.size}")
            Text("${tr("trainingStats.participations", "Teilnahmen")}: ${overview.totalParticipations}")
            Text("${tr("trainingStats.averagePerTraining", "Ø pro Training")}: ${fmt1(overview.averagePerTraining)}")
            Text("${tr("trainingStats.attendanceRate", "Quote")}: ${fmt1(overview.attendanceRate)} %")
            // The best-training line is left out whenever bestTraining is null.
            overview.bestTraining?.let {
                Text("${tr("trainingStats.bestTraining", "Bestes Training")}: ${TrainingStatsDerived.formatDateGerman(it.date)} (${it.participantCount})")
            }
        }
        StatsCard(tr("trainingStats.monthlyTrend", "Monatlicher Verlauf")) {
            TrainingStatsDerived.filteredMonthlyTrend(days).forEach {
                Text("${it.label}: ${it.trainingCount} × · ${it.participantCount} · Ø ${fmt1(it.averagePerTraining)}")
            }
        }
        StatsCard(tr("trainingStats.weekdayStats", "Wochentage")) {
            TrainingStatsDerived.filteredWeekdayStats(days).forEach {
                Text("${it.weekday}: ${it.trainingCount} × · Ø ${fmt1(it.averageParticipants)}")
            }
        }
        StatsCard(tr("trainingStats.memberDistribution", "Verteilung")) {
            val d = TrainingStatsDerived.filteredMemberDistribution(members)
            Text("≥ 75 %: ${d.high} · 40–75 %: ${d.medium} · < 40 %: ${d.low} · ${tr("trainingStats.inactive", "inaktiv")}: ${d.inactive}")
        }
        StatsCard(tr("trainingStats.groupPerformance", "Gruppen")) {
            TrainingStatsDerived.groupPerformance(members).forEach {
                Text("${it.name}: ${it.memberCount} · Ø ${fmt1(it.averageParticipations12Months)} · ${fmt1(it.averageAttendanceRate12Months)} %")
            }
        }
        StatsCard(tr("trainingStats.ageGroups", "Altersgruppen")) {
            // Age groups with no members are hidden instead of being shown with zero.
            TrainingStatsDerived.ageGroupStats(members).filter { it.memberCount > 0 }.forEach {
                Text("${it.group}: ${it.memberCount} · Ø ${fmt1(it.avgParticipations12Months)}")
            }
        }

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            StatsDropdown(
                label = tr("trainingStats.sortBy", "Sortierung") + ": " + sortLabel(lang, sortField),
                options = listOf("name", "participation12Months", "participation3Months", "participationTotal", "lastTrainingTs")
                    .map { it to sortLabel(lang, it) },
            ) { sortField = it }
            // Toggles only the direction; ↑ means ascending.
            TextButton(onClick = { sortAsc = !sortAsc }) { Text(if (sortAsc) "↑" else "↓") }
        }
        // Clears any previous error first, so a successful retry leaves no stale message.
        Button(onClick = {
            exportError = null
            scope.launch {
                try {
                    // The file work runs on the IO dispatcher with the list as sorted at click
                    // time and the current language.
                    withContext(Dispatchers.IO) { exportTrainingStatsCsv(context, sorted, lang) }
                } catch (e: Throwable) {
                    // Cancellation, e.g. when the screen leaves composition and its scope is
                    // cancelled, is rethrown so it never shows as an export error; any other
                    // throwable shows its message or the localized fallback.
                    if (e is CancellationException) throw e
                    exportError = e.message ?: tr("trainingStats.exportFailed", "Export fehlgeschlagen")
                }
            }
        }, enabled = sorted.isNotEmpty()) { Text(tr("trainingStats.exportCsv", "CSV exportieren")) }
        exportError?.let { Text(it, color = MaterialTheme.colors.error) }
        sorted.forEach { m ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("${m.firstName} ${m.lastName}", modifier = Modifier.weight(1f))
                // Counts appear in the order 12 months / 3 months / total, matching three of the
                // sort fields.
                Text("${m.participation12Months} / ${m.participation3Months} / ${m.participationTotal}")
            }
        }
    }
}

/**
 * Any field key outside the four listed, "name" included, gets the Name label.
 */
private fun sortLabel(lang: String, field: String): String = when (field) {
    "participation12Months" -> trainingStatsTr(lang, "trainingStats.participation12Months", "Teilnahmen 12M")
    "participation3Months" -> trainingStatsTr(lang, "trainingStats.participation3Months", "Teilnahmen 3M")
    "participationTotal" -> trainingStatsTr(lang, "trainingStats.participationTotal", "Teilnahmen gesamt")
    "lastTrainingTs" -> trainingStatsTr(lang, "trainingStats.lastTraining", "Letztes Training")
    else -> trainingStatsTr(lang, "trainingStats.name", "Name")
}

@Composable
private fun StatsCard(title: String, content: @Composable () -> Unit) {
    // Shared card frame: full width, a semibold title, then the caller's content in one padded
    // column.
    Card(modifier = Modifier.fillMaxWidth(), elevation = 1.dp) {
        Column(Modifier.padding(10.dp)) {
            Text(title, fontWeight = FontWeight.SemiBold)
            content()
        }
    }
}

@Composable
private fun StatsDropdown(label: String, options: List<Pair<String, String>>, onPick: (String) -> Unit) {
    // Each dropdown instance keeps its own open flag. Choosing an item closes the menu before
    // passing its key to onPick, and dismissing it picks nothing.
    var open by remember { mutableStateOf(false) }
    Box {
        OutlinedButton(onClick = { open = true }) { Text(label) }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            options.forEach { (value, text) ->
                DropdownMenuItem(onClick = {
                    open = false
                    onPick(value)
                }) { Text(text) }
            }
        }
    }
}

/*
 * Renders a screen that lists orders from all of the user's clubs and lets the user narrow them by
 * status, club, completion and a free-text search, showing each match as an editable card. A
 * LaunchedEffect keyed on reloadKey fetches the list through memberOrdersApi.listGlobal, maps each
 * order to an OrderEditRow and stores the result in rowsState. Two remembered values are
 * recomputed from those rows: the club choices and the filtered list. The filter menus and every
 * card receive the raw MutableState holders, so they can read and write selections, rows and
 * messages that this screen also observes. The refresh button increments reloadKey, which restarts
 * the fetch.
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
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.DropdownMenu
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies

/**
 * onBack is called only from the back icon in the header row, so the caller decides where the user
 * goes.
 */
@Composable
internal fun GlobalOrdersScreen(
    dependencies: AppDependencies,
    onBack: () -> Unit,
) {
    val lang = LocalLanguageCode.current
    val scope = rememberCoroutineScope()
    var loading by remember { mutableStateOf(true) }
    // errorState is kept as a holder because it is also handed to every card as messageState, so
    // the one error text shows both load failures and messages coming from the cards.
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    // reloadKey has no meaning of its own beyond being the LaunchedEffect key; any change, such as
    // going from 0 to 1, restarts the fetch.
    var reloadKey by remember { mutableIntStateOf(0) }
    // rowsState is passed to each card as rowsStateHolder, so a card that writes new rows into it
    // triggers a new clubOptions and filtered list here.
    val rowsState = remember { mutableStateOf<List<OrderEditRow>>(emptyList()) }
    var rows by rowsState
    var showCompleted by remember { mutableStateOf(false) }
    var searchText by remember { mutableStateOf("") }
    // An empty string in statusFilter, clubFilter or paymentStatus means that filter is off,
    // because the checks below test isNotBlank or fall through to else.
    val statusFilterState = remember { mutableStateOf("") }
    var statusFilter by statusFilterState
    val clubFilterState = remember { mutableStateOf("") }
    var clubFilter by clubFilterState
    val paymentStatusState = remember { mutableStateOf("") }
    var paymentStatus by paymentStatusState
    val statusMenuOpenState = remember { mutableStateOf(false) }
    var statusMenuOpen by statusMenuOpenState
    val clubMenuOpenState = remember { mutableStateOf(false) }
    var clubMenuOpen by clubMenuOpenState
    val completionMenuOpenState = remember { mutableStateOf(false) }
    var completionMenuOpen by completionMenuOpenState
    // One set shared by all cards, passed as savingIdsState.
    val openOrderIds = remember { mutableStateOf<Set<Int>>(emptySet()) }

    // Runs on first composition and on each reloadKey change; clearing error first removes a stale
    // message before the new attempt.
    LaunchedEffect(reloadKey) {
        loading = true
        error = null
        // On failure the previous rows stay in place and only the message is set; a throwable with
        // a null message leaves no error text.
        runCatching {
            dependencies.memberOrdersApi.listGlobal()
        }.onSuccess { resp ->
            rows = resp.orders.map { it.toEditRow() }
        }.onFailure { e -> error = e.message }
        // Reached on both success and failure, so the spinner always ends when the call returns.
        loading = false
    }

    // Builds one (clubId, name) pair per club id, keeping the first seen, sorted by name, with a
    // missing name sorting as "". For example, rows with clubs (3,"B"), (1,"A") and (3,"B") give
    // [(1,"A"), (3,"B")].
    val clubOptions = remember(rows) {
        rows.map { it.order.clubId to (it.order.club?.name ?: "") }
            .distinctBy { it.first }
            .sortedBy { it.second }
    }

    // Checks run in order and the first one that fails rejects the row; the list is recomputed
    // whenever the rows or any filter value changes.
    val filtered = remember(rows, showCompleted, statusFilter, clubFilter, paymentStatus, searchText) {
        rows
            .filter { row ->
                val o = row.order
                if (statusFilter.isNotBlank() && o.status != statusFilter) return@filter false
                // clubFilter stores the id as text, so an order with a null clubId never matches a
                // set club filter.
                if (clubFilter.isNotBlank() && o.clubId?.toString() != clubFilter) return@filter false
                // Completion is judged from the row's draft fields, not from the order's status,
                // so a row counts as done when it is marked paid and its draft status is
                // handed_over.
                val isComplete = row.draftPaidConfirmed && row.draftStatus == "handed_over"
                if (!showCompleted && isComplete) return@filter false
                // "paid" keeps only rows with draftPaidConfirmed, "handed_over" keeps only rows
                // whose draft status is handed_over, and any other value, including "", lets the
                // row through.
                when (paymentStatus) {
                    "paid" -> if (!row.draftPaidConfirmed) return@filter false
                    "handed_over" -> if (row.draftStatus != "handed_over") return@filter false
                    else -> Unit
                }
                if (searchText.isBlank()) return@filter true
                // The query is matched as a substring of the draft item, club name, first name and
                // last name joined with spaces. For example, "anna m" matches "shirt tsv anna
                // müller".
                val q = searchText.trim().lowercase()
                listOfNotNull(
                    row.draftItem,
                    o.club?.name,
                    o.member?.firstName,
                    o.member?.lastName,
                ).joinToString(" ").lowercase().contains(q)
            }
    }

    // The whole screen scrolls as one column and the cards are emitted with forEach, so every
    // filtered card is composed at once.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(HubPad),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { backIconContent(lang) }
            Column(Modifier.weight(1f)) {
                Text(
                    text = tr(lang, "orders.globalTitle", "Bestellungen"),
                    style = MaterialTheme.typography.h6,
                )
                Text(
                    text = tr(
                        lang,
                        "orders.globalSubtitle",
                        "Übersicht über Bestellungen in deinen Vereinen.",
                    ),
                    style = MaterialTheme.typography.caption,
                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.7f),
                )
            }
            // Disabled while loading, so a refresh cannot restart a fetch that is still running.
            TextButton(onClick = { reloadKey++ }, enabled = !loading) {
                refreshButtonText(lang)
            }
        }
        Row(
            modifier = Modifier.padding(top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Switch(
                checked = showCompleted,
                onCheckedChange = { showCompleted = it },
            )
            Text(
                text = tr(lang, "orders.showCompleted", "Erledigte anzeigen"),
                modifier = Modifier.padding(start = 8.dp),
            )
        }
        OutlinedTextField(
            value = searchText,
            onValueChange = { searchText = it },
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            label = { searchPlaceholderText(lang) },
            singleLine = true,
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    text = tr(lang, "orders.status", "Status"),
                    style = MaterialTheme.typography.caption,
                )
                Box {
                    TextButton(
                        onClick = { statusMenuOpen = true },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        statusFilterText(lang, statusFilter)
                    }
                    DropdownMenu(
                        expanded = statusMenuOpen,
                        onDismissRequest = { statusMenuOpen = false },
                    ) {
                        // The menu items get the state holders themselves, so choosing an entry
                        // sets the filter and closes the menu inside that composable.
                        GlobalStatusFilterMenuItems(orderStatuses, statusFilterState, statusMenuOpenState, lang)
                    }
                }
            }
            Column(Modifier.weight(1f)) {
                Text(
                    text = tr(lang, "orders.club", "Verein"),
                    style = MaterialTheme.typography.caption,
                )
                Box {
                    TextButton(
                        onClick = { clubMenuOpen = true },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // clubOptions is passed so the stored club id can be shown as a club name.
                        ClubFilterText(clubOptions, clubFilterState, lang)
                    }
                    DropdownMenu(
                        expanded = clubMenuOpen,
                        onDismissRequest = { clubMenuOpen = false },
                    ) {
                        GlobalClubFilterMenuItems(clubOptions, clubFilterState, clubMenuOpenState, lang)
                    }
                }
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    text = tr(lang, "mobile.ordersCompletionFilter", "Abschluss"),
                    style = MaterialTheme.typography.caption,
                )
                Box {
                    TextButton(
                        onClick = { completionMenuOpen = true },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        CompletionFilterText(paymentStatusState, lang)
                    }
                    DropdownMenu(
                        expanded = completionMenuOpen,
                        onDismissRequest = { completionMenuOpen = false },
                    ) {
                        // This menu writes paymentStatusState, which the filter reads as the
                        // completion choice.
                        FilterMenuItems(completionMenuOpenState, paymentStatusState, lang)
                    }
                }
            }
        }
        // Shown above the list in every state, including while loading.
        error?.let {
            Text(
                text = it,
                color = MaterialTheme.colors.error,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
        when {
            // Loading takes precedence, so during a refresh the old cards are hidden behind the
            // spinner.
            loading -> {
                CircularProgressIndicator(modifier = Modifier.padding(top = 24.dp))
            }
            // The same text appears whether there are no orders at all or the filters excluded
            // every one.
            filtered.isEmpty() -> {
                Text(
                    text = tr(lang, "orders.noOrdersGlobal", "Keine Bestellungen."),
                    modifier = Modifier.padding(top = 16.dp),
                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.7f),
                )
            }
            else -> {
                filtered.forEach { row ->
                    val o = row.order
                    // Orders missing a member id or club id get no card, but they still count
                    // toward filtered, so the empty-list text is not shown for them.
                    val memberId = o.memberId ?: return@forEach
                    val clubId = o.clubId ?: return@forEach
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 6.dp),
                        elevation = 1.dp,
                    ) {
                        // Each card shares rowsState, openOrderIds and errorState with this
                        // screen, so its changes show up here without another fetch.
                        OrderEditRowContent(
                            dto = o,
                            row = row,
                            scope = scope,
                            dependencies = dependencies,
                            clubId = clubId,
                            memberId = memberId,
                            rowsStateHolder = rowsState,
                            language = lang,
                            savingIdsState = openOrderIds,
                            messageState = errorState,
                        )
                    }
                }
            }
        }
    }
}

/*
 * Renders three club-admin screens, selected by an enum section: a queue of pending membership
 * approvals, per-member role and permission editing, and a paged browser for API request logs.
 * Each screen reads the observable state of its manager from AppDependencies, starts a load in a
 * LaunchedEffect, and then shows either a denial, a spinner, an error, an empty text or a list.
 * The permissions screen keeps a tri-state override map keyed by "resource#action". It seeds that
 * map from the member's stored JSON, changes it when the user taps an entry, and turns it back
 * into JSON with overridesToJson when saving. The logs screen pages by the manager's offset and
 * limit, and it fetches one record's detail when a row is tapped.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.RolePermissionMatrix
import de.elronex.tt_tagebuch.shared.api.models.ApiLogDetailDto
import de.elronex.tt_tagebuch.shared.api.models.ClubPermissionMemberDto
import de.elronex.tt_tagebuch.shared.api.models.canReadApprovals
import de.elronex.tt_tagebuch.shared.api.models.canReadClubPermissions
import de.elronex.tt_tagebuch.shared.api.models.canWriteApprovals
import de.elronex.tt_tagebuch.shared.api.models.canWriteClubPermissions
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings

import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import androidx.compose.foundation.layout.Box
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Switch
import androidx.compose.runtime.MutableState

/**
 * Club-admin flows: pending approvals, permissions, API logs.
 */
enum class ClubAdminSettingsSection { Pending, Permissions, Logs }

/**
 * Sends the caller to one of the three screens. The when is exhaustive over the enum, so adding a
 * section does not compile until it gets a branch here.
 */
@Composable
fun ClubAdminFlowScreen(
    destination: ClubAdminSettingsSection,
    dependencies: AppDependencies,
    onBack: () -> Unit,
) {
    // Makes the system back gesture call the same onBack as the top bar's arrow. It is registered
    // once here, so none of the individual screens needs its own handler.
    BackHandler(onBack = onBack)
    when (destination) {
        ClubAdminSettingsSection.Pending -> ClubAdminPendingScreen(dependencies, onBack)
        ClubAdminSettingsSection.Permissions -> ClubAdminPermissionsScreen(dependencies, onBack)
        ClubAdminSettingsSection.Logs -> ClubAdminLogsScreen(dependencies, onBack)
    }
}

/**
 * Horizontal padding shared by the outer Column of all three screens.
 */
private val ClubAdminPad = 20.dp
/**
 * Minimum height for the tappable buttons on these screens. It is internal, so other files in the
 * module can use it too.
 */
internal val ClubAdminTouchMin = 48.dp

/**
 * Shared header: a back arrow followed by the title, with an 8dp gap before the screen content.
 * The arrow calls the same onBack that the BackHandler uses.
 */
@Composable
private fun ClubAdminTopBar(title: String, onBack: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) {
            Icon(Icons.Filled.ArrowBack, contentDescription = null)
        }
        Text(
            title,
            style = MaterialTheme.typography.h6,
            fontWeight = FontWeight.SemiBold,
        )
    }
    Spacer(Modifier.height(8.dp))
}

/**
 * Approval queue for the current club. It loads pending requests through pendingApprovalsManager
 * and renders each row with ClubAdminPendingItemContent, passing down the shared scope, the write
 * flag and the error state.
 */
@Composable
private fun ClubAdminPendingScreen(dependencies: AppDependencies, onBack: () -> Unit) {
    val lang = LocalLanguageCode.current
    val clubState by dependencies.clubManager.state.collectAsState()
    val pendingState by dependencies.pendingApprovalsManager.state.collectAsState()
    // Emits nothing until a club is selected. Because of this early return, the load effect below
    // is never started without a club id.
    val clubId = clubState.currentClubId ?: return
    val perms = clubState.currentPermissions
    // When permissions are still unknown (null), write actions are disabled. The read gate below
    // does let null through, however, so the list still shows and only the actions are off.
    val canWrite = perms?.let { canWriteApprovals(it) } ?: false
    val scope = rememberCoroutineScope()
    // Kept as a MutableState object and not only as a delegate, so it can be handed to the row
    // content. The rows then write into the single error line shown under the title.
    val actionErrorState = remember { mutableStateOf<String?>(null) }
    var actionError by actionErrorState

    // Keyed on clubId, so switching clubs cancels the running load and starts one for the new
    // club.
    LaunchedEffect(clubId) {
        dependencies.pendingApprovalsManager.load(clubId)
    }

    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = ClubAdminPad, vertical = 16.dp),
    ) {
        ClubAdminTopBar(trPending(lang, "mobile.pendingApprovals", "Ausstehende Freigaben"), onBack)
        actionError?.let { Text(it, color = MaterialTheme.colors.error, modifier = Modifier.padding(bottom = 8.dp)) }
        // The order of checks matters. An explicit denial wins first. The spinner shows only while
        // nothing is listed yet, so a reload keeps the existing rows visible.
        if (perms != null && !canReadApprovals(perms)) {
            Text(trPending(lang, "mobile.noAccess", "Keine Berechtigung."), Modifier.padding(top = 8.dp))
        } else if (pendingState.isLoading && pendingState.pending.isEmpty()) {
            CircularProgressIndicator(Modifier.padding(top = 24.dp))
        } else {
            pendingState.error?.let { Text(it, color = MaterialTheme.colors.error) }
            if (pendingState.pending.isEmpty()) {
                Text(
                    trPending(lang, "mobile.pendingEmpty", "Keine ausstehenden Anträge."),
                    Modifier.padding(top = 16.dp),
                )
            } else {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Rows are keyed by userId, and LazyColumn requires keys to be unique within
                    // the list. ClubAdminPendingItemContent returns a lambda, which is called here
                    // with the item scope as receiver and the row index.
                    items(pendingState.pending.size, key = { pendingState.pending[it].userId }) { index ->
                        ClubAdminPendingItemContent(
                            pendingState.pending,
                            scope,
                            dependencies,
                            clubId,
                            canWrite,
                            actionErrorState,
                            lang,
                        )(this, index)
                    }
                }
            }
        }
    }
}

/**
 * Looks up a localized string through MobileStrings, returning the German fallback when the key
 * gives no text.
 */
private fun trPending(lang: String, key: String, fallback: String): String =
    MobileStrings.get(lang, key, fallback)

/**
 * Joins resource and action into a map key, for example ("members", "read") becomes
 * "members#read". Keys stay distinct only while resource names contain no '#'.
 */
private fun permKey(resource: String, action: String) = "$resource#$action"

/**
 * Member list for the current club, with a role menu and an approval switch per row. It also has a
 * dialog for per-action permission overrides, which are saved through permissionsAdminManager.
 */
@Composable
private fun ClubAdminPermissionsScreen(dependencies: AppDependencies, onBack: () -> Unit) {
    val lang = LocalLanguageCode.current
    val clubState by dependencies.clubManager.state.collectAsState()
    val permState by dependencies.permissionsAdminManager.state.collectAsState()
    val clubId = clubState.currentClubId ?: return
    val perms = clubState.currentPermissions
    val canWrite = perms?.let { canWriteClubPermissions(it) } ?: false
    val scope = rememberCoroutineScope()
    var busyUserId by remember { mutableStateOf<Int?>(null) }
    // A non-null value opens the override dialog for that member. Setting it to null closes the
    // dialog.
    var dialogUser by remember { mutableStateOf<ClubPermissionMemberDto?>(null) }
    val actionErrorState = remember { mutableStateOf<String?>(null) }
    var actionError by actionErrorState
    // Holds the userId of the row whose role dropdown is open, or null. Because it holds a single
    // value, at most one menu is expanded at a time.
    val roleMenuFor = remember { mutableStateOf<Int?>(null) }
    val adminState = dependencies.permissionsAdminManager.state.collectAsState()
    // True while a save is running. While it is true, the Save and Cancel buttons are disabled and
    // the dialog ignores outside dismissal.
    var saving by remember { mutableStateOf(false) }
    // Maps permKey to true (allow), false (deny) or null (inherit). A missing key reads as null
    // too, so an absent entry and an explicit null both mean inherit.
    val overrides = remember { mutableStateMapOf<String, Boolean?>() }

    LaunchedEffect(clubId) {
        dependencies.permissionsAdminManager.load(clubId)
    }

    // Seed the tri-state overrides from the selected member's stored permissions.
    LaunchedEffect(dialogUser, permState.permissionStructure) {
        // Runs again whenever the dialog member or the structure changes. It returns without doing
        // anything when the dialog is closed.
        val u = dialogUser ?: return@LaunchedEffect
        val structure = permState.permissionStructure
        // Keeps the map untouched until the structure has loaded, so a member's values are never
        // wiped by an empty structure.
        if (structure.isEmpty()) return@LaunchedEffect
        // Clears first so that entries left over from a previously edited member cannot carry
        // over.
        overrides.clear()
        for ((resource, block) in structure) {
            for (action in block.actions) {
                overrides[permKey(resource, action)] =
                    readTri(u.permissions, resource, action)
            }
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = ClubAdminPad, vertical = 16.dp),
    ) {
        ClubAdminTopBar(trPermissions(lang, "mobile.permissionsAdmin", "Berechtigungen"), onBack)
        actionError?.let { Text(it, color = MaterialTheme.colors.error, modifier = Modifier.padding(bottom = 8.dp)) }
        // Same gating as the pending screen: only permissions that are known and deny read access
        // hide the list.
        if (perms != null && !canReadClubPermissions(perms)) {
            Text(trPermissions(lang, "mobile.noAccess", "Keine Berechtigung."))
        } else if (permState.isLoading && permState.members.isEmpty()) {
            CircularProgressIndicator(Modifier.padding(top = 24.dp))
        } else {
            permState.error?.let { Text(it, color = MaterialTheme.colors.error) }
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(permState.members, key = { it.userId }) { m ->
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(12.dp)) {
                            // Falls back to the numeric id when the member has no user record or
                            // no email.
                            Text(m.user?.email ?: "User ${m.userId}")
                            Text("Rolle: ${m.role}", style = MaterialTheme.typography.caption)
                            // Owners get neither the role menu nor the approval switch, even for a
                            // user who can write.
                            if (canWrite && !m.isOwner) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Box {
                                        TextButton(onClick = { roleMenuFor.value = m.userId }) {
                                            // ClubAdminRoleLabel returns a lambda, which is called
                                            // with the button's RowScope as receiver.
                                            ClubAdminRoleLabel(m, adminState)(this)
                                        }
                                        DropdownMenu(
                                            expanded = roleMenuFor.value == m.userId,
                                            onDismissRequest = { roleMenuFor.value = null },
                                        ) {
                                            // Builds the menu entries. roleMenuFor and the error
                                            // state are passed in so an entry can close the menu
                                            // and report a failure.
                                            RoleMenuItems(adminState, scope, dependencies, clubId, m, roleMenuFor, actionErrorState)(this)
                                        }
                                    }
                                    Spacer(Modifier.weight(1f))
                                    Switch(
                                        checked = m.approved != false,
                                        onCheckedChange = ApprovalToggle(scope, actionErrorState, dependencies, clubId, m),
                                    )
                                }
                            }
                            if (canWrite) {
                                // A role of "admin" in any letter case gets a locked note instead
                                // of the Customize button, so admin rights cannot be overridden
                                // here.
                                if (m.role.equals("admin", ignoreCase = true)) {
                                    Text(
                                        trPermissions(lang, "mobile.permAdminLocked", "Admin-Rechte sind nicht änderbar."),
                                        style = MaterialTheme.typography.caption,
                                    )
                                } else {
                                    OutlinedButton(
                                        onClick = { dialogUser = m },
                                        modifier = Modifier.padding(top = 8.dp).heightIn(min = ClubAdminTouchMin),
                                    ) { Text(trPermissions(lang, "mobile.permCustomize", "Anpassen…")) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    // The dialog exists only while dialogUser is set. Its rows are built from the loaded structure
    // and the overrides map, not from the member's JSON directly.
    dialogUser?.let { u ->
        StableAlertDialog(
            onDismissRequest = { if (!saving) dialogUser = null },
            title = { Text(u.user?.email ?: "User ${u.userId}") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState()).heightIn(max = 420.dp)) {
                    // Resources and actions appear in the structure map's iteration order. The
                    // same order drives seeding and saving.
                    for ((resource, block) in permState.permissionStructure) {
                        Text(
                            block.label.ifEmpty { resource },
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
                        )
                        for (action in block.actions) {
                            val key = permKey(resource, action)
                            val ov = overrides[key]
                            // The role's baseline for this action. The inherit label shows it, for
                            // example "Standard (Ja)", so the admin can see what inheriting would
                            // grant.
                            val def = RolePermissionMatrix.defaultAction(u.role, resource, action)
                            val label =
                                when (ov) {
                                    null -> {
                                        val inh = trPermissions(lang, "mobile.permInherit", "Standard")
                                        val yn = if (def) trPermissions(lang, "mobile.yes", "Ja") else trPermissions(lang, "mobile.no", "Nein")
                                        "$inh ($yn)"
                                    }
                                    true -> trPermissions(lang, "mobile.permAllow", "Erlaubt")
                                    false -> trPermissions(lang, "mobile.permDeny", "Verweigert")
                                }
                            // Cycles inherit -> allow -> deny -> inherit.
                            TextButton(
                                onClick = {
                                    overrides[key] = when (ov) {
                                        null -> true
                                        true -> false
                                        false -> null
                                    }
                                },
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                Column(Modifier.fillMaxWidth()) {
                                    // The raw action name is shown as a caption above the current
                                    // state label.
                                    Text(action, style = MaterialTheme.typography.caption)
                                    Text(label)
                                }
                            }
                            Divider()
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // Saving is set before any suspension, so the buttons disable as soon
                            // as the coroutine starts.
                            saving = true
                            actionError = null
                            // The JSON is built from the overrides as they are when Save is
                            // tapped. Inherit entries are left out, which is how the server
                            // receives removals.
                            val json = overridesToJson(permState.permissionStructure, overrides)
                            try {
                                // Only after this returns without throwing is the dialog closed.
                                dependencies.permissionsAdminManager.saveCustomPermissions(clubId, u.userId, json)
                                saving = false
                                dialogUser = null
                            } catch (e: Throwable) {
                                // On failure the dialog stays open with the edits intact, and the
                                // message appears on the screen's error line. A null message
                                // simply clears that line.
                                actionError = e.message
                                saving = false
                            }
                        }
                    },
                    enabled = !saving,
                ) { Text(trPermissions(lang, "common.save", "Speichern")) }
            },
            dismissButton = {
                TextButton(onClick = { dialogUser = null }, enabled = !saving) {
                    Text(trPermissions(lang, "common.cancel", "Abbrechen"))
                }
            },
        )
    }
}

private fun trPermissions(lang: String, key: String, fallback: String): String =
    MobileStrings.get(lang, key, fallback)

/**
 * Reads one stored override. It returns null (inherit) in these cases: the resource is missing or
 * not an object, the action is missing, the value is JSON null, or the value is not a boolean
 * primitive. For example, given {"members":{"read":true}}, ("members","read") gives true and
 * ("members","write") gives null.
 */
private fun readTri(perms: JsonObject?, resource: String, action: String): Boolean? {
    // The safe cast comes before the elvis, so a resource stored as a non-object also yields null.
    val res = perms?.get(resource) as? JsonObject ?: return null
    if (!res.containsKey(action)) return null
    val el = res[action] ?: return null
    if (el is JsonNull) return null
    return (el as? JsonPrimitive)?.booleanOrNull
}

/**
 * Does the reverse of readTri. Only explicit true or false values are written, and an inherit
 * value leaves the action out entirely. Keys that are not in the structure are ignored. For
 * example, a structure of {a:[r,w]} with overrides {a#r:true, a#w:null} gives {"a":{"r":true}}. If
 * everything inherits, the result is {}.
 */
internal fun overridesToJson(
    structure: Map<String, de.elronex.tt_tagebuch.shared.api.models.PermissionResourceDto>,
    overrides: Map<String, Boolean?>,
): JsonObject =
    buildJsonObject {
        for ((resource, block) in structure) {
            val resObj =
                buildJsonObject {
                    for (action in block.actions) {
                        val key = permKey(resource, action)
                        when (overrides[key]) {
                            true -> put(action, kotlinx.serialization.json.JsonPrimitive(true))
                            false -> put(action, kotlinx.serialization.json.JsonPrimitive(false))
                            null -> Unit
                        }
                    }
                }
            // Resources whose actions all inherit are left out, rather than being sent as empty
            // objects.
            if (resObj.isNotEmpty()) put(resource, resObj)
        }
    }

/**
 * Paged list of API request logs with a path filter. Tapping a row opens a dialog that fetches and
 * shows that record's detail.
 */
@Composable
private fun ClubAdminLogsScreen(dependencies: AppDependencies, onBack: () -> Unit) {
    val lang = LocalLanguageCode.current
    val logsState by dependencies.apiLogsManager.state.collectAsState()
    val scope = rememberCoroutineScope()
    // Only the text typed into the field. It reaches the manager when Apply is pressed, and the
    // paging buttons also read it, so any edited text applies on the next page turn.
    var pathFilter by remember { mutableStateOf("") }
    var selectedLogId by remember { mutableStateOf<Int?>(null) }
    var selectedDetail by remember { mutableStateOf<ApiLogDetailDto?>(null) }
    var loadingDetail by remember { mutableStateOf(false) }

    // The Unit key makes this run once when the screen enters, starting from the first page.
    LaunchedEffect(Unit) {
        dependencies.apiLogsManager.load(resetOffset = true)
    }

    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = ClubAdminPad, vertical = 16.dp),
    ) {
        ClubAdminTopBar(trLogs(lang, "mobile.apiLogs", "API-Logs"), onBack)
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedTextField(
                value = pathFilter,
                onValueChange = { pathFilter = it },
                label = { Text(trLogs(lang, "mobile.logPathFilter", "Pfad enthält")) },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            Button(
                onClick = {
                    scope.launch {
                        // A blank filter is sent as null, meaning no path filter. resetOffset goes
                        // back to the first page of the filtered results.
                        dependencies.apiLogsManager.load(
                            pathContains = pathFilter.takeIf { it.isNotBlank() },
                            resetOffset = true,
                        )
                    }
                },
                modifier = Modifier.heightIn(min = ClubAdminTouchMin),
            ) { Text(trLogs(lang, "mobile.apply", "Anwenden")) }
        }
        logsState.error?.let { Text(it, color = MaterialTheme.colors.error, modifier = Modifier.padding(top = 8.dp)) }
        Row(
            Modifier.fillMaxWidth().padding(top = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedButton(
                onClick = {
                    scope.launch {
                        // Reads the manager's current value at click time instead of the captured
                        // logsState, so paging uses the latest offset and limit. With offset 20
                        // and limit 20 it loads 0; with offset 10 and limit 20 it is clamped to 0.
                        val current = dependencies.apiLogsManager.state.value
                        dependencies.apiLogsManager.load(
                            pathContains = pathFilter.takeIf { it.isNotBlank() },
                            offsetOverride = (current.offset - current.limit).coerceAtLeast(0),
                        )
                    }
                },
                enabled = !logsState.isLoading && logsState.offset > 0,
                modifier = Modifier.heightIn(min = ClubAdminTouchMin),
            ) { Text(trLogs(lang, "mobile.prevPage", "Zurück")) }
            // Shows the 1-based range of the page, for example offset 20 with 10 rows and a total
            // of 45 gives "21–30 / 45".
            Text(
                "${logsState.offset + 1}–${(logsState.offset + logsState.logs.size).coerceAtLeast(logsState.offset)} / ${logsState.total}",
                style = MaterialTheme.typography.caption,
            )
            OutlinedButton(
                onClick = {
                    scope.launch {
                        // Moves forward by one limit, for example offset 20 with limit 20 loads
                        // offset 40.
                        val current = dependencies.apiLogsManager.state.value
                        dependencies.apiLogsManager.load(
                            pathContains = pathFilter.takeIf { it.isNotBlank() },
                            offsetOverride = current.offset + current.limit,
                        )
                    }
                },
                enabled = !logsState.isLoading && logsState.offset + logsState.logs.size < logsState.total,
                modifier = Modifier.heightIn(min = ClubAdminTouchMin),
            ) { Text(trLogs(lang, "mobile.nextPage", "Weiter")) }
        }
        // The spinner replaces the list only when no rows are present, so paging keeps the old
        // page on screen until the new one arrives.
        if (logsState.isLoading && logsState.logs.isEmpty()) {
            CircularProgressIndicator(Modifier.padding(top = 24.dp))
        } else {
            LazyColumn(Modifier.padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                items(logsState.logs, key = { it.id }) { log ->
                    Card(
                        Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The selection is set before fetching. This opens the dialog at
                                // once with the spinner and clears any detail from an earlier row.
                                selectedLogId = log.id
                                selectedDetail = null
                                loadingDetail = true
                                scope.launch {
                                    val detail = dependencies.apiLogsManager.fetchDetail(log.id)
                                    // A response is applied only if its row is still the selected
                                    // one. A slow fetch for an earlier tap, or one arriving after
                                    // the dialog closed, is therefore discarded.
                                    if (selectedLogId == log.id) {
                                        selectedDetail = detail
                                        loadingDetail = false
                                    }
                                }
                            },
                    ) {
                        Column(Modifier.padding(8.dp)) {
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                Text("${log.method ?: "?"} ${log.statusCode ?: ""}", style = MaterialTheme.typography.body1, fontWeight = FontWeight.Bold)
                                Text(log.createdAt ?: "", style = MaterialTheme.typography.caption)
                            }
                            Text(log.path ?: "–", style = MaterialTheme.typography.body2)
                            log.errorMessage?.takeIf { it.isNotBlank() }?.let {
                                Text(it, style = MaterialTheme.typography.caption, color = MaterialTheme.colors.error)
                            }
                        }
                    }
                }
            }
        }
    }
    // The dialog follows selectedLogId. Closing it sets the id to null, and that also causes any
    // pending fetch result to be ignored.
    if (selectedLogId != null) {
        StableAlertDialog(
            onDismissRequest = { selectedLogId = null },
            title = { Text(trLogs(lang, "mobile.logDetail", "Log-Detail")) },
            text = {
                when {
                    loadingDetail -> CircularProgressIndicator()
                    // When loading has finished but no detail is present, the else branch shows
                    // the failure text.
                    selectedDetail != null -> {
                        // This branch is reached only when the detail is non-null. A delegated
                        // property cannot be smart-cast, so it is read again with !!.
                        val d = selectedDetail!!
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text("id=${d.id}")
                            d.method?.let { Text("method=$it") }
                            d.path?.let { Text("path=$it") }
                            d.statusCode?.let { Text("status=$it") }
                            d.executionTime?.let { Text("ms=$it") }
                            d.createdAt?.let { Text(it) }
                            d.errorMessage?.takeIf { it.isNotBlank() }?.let {
                                Text(it, color = MaterialTheme.colors.error)
                            }
                            d.ipAddress?.let { Text("ip=$it") }
                            d.userAgent?.let { Text(it, style = MaterialTheme.typography.caption) }
                        }
                    }
                    else -> Text(
                        trLogs(lang, "mobile.logDetailFailed", "Konnte nicht geladen werden."),
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = { selectedLogId = null }) {
                    Text(trLogs(lang, "common.close", "Schließen"))
                }
            },
        )
    }
}

/**
 * Localizes through MobileStrings with a German fallback, the same way as the other screens'
 * helpers.
 */
private fun trLogs(lang: String, key: String, fallback: String): String =
    MobileStrings.get(lang, key, fallback)

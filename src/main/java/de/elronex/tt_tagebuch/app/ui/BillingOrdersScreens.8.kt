/*
 * Runs the club billing screen as one composable: it first gates on a current club and read
 * permission, then keeps every form field in remembered MutableState holders. One effect reloads
 * templates, runs and saved settings whenever reloadKey or the club changes. A second effect asks
 * for an hours preview whenever the month range changes. Upload, run creation and the two delete
 * dialogs hand their state holders, not plain values, to top-level helpers, which lets those
 * helpers set progress flags, info and error text, and bump reloadKey so the first effect fetches
 * fresh lists.
 */
package de.elronex.tt_tagebuch.app.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.BillingRunDto
import de.elronex.tt_tagebuch.shared.api.models.BillingTemplateDto
import de.elronex.tt_tagebuch.shared.api.models.canReadMembers
import de.elronex.tt_tagebuch.shared.api.models.canWriteMembers
import java.io.FileNotFoundException
import java.time.LocalDate
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Club billing screen: PDF templates, creating billing runs from diary hours and the list of runs.
@Composable
internal fun BillingClubScreen(
    dependencies: AppDependencies,
    onBack: () -> Unit,
) {
    // The language code is read once per composition and passed to every tr lookup on this screen,
    // including those made inside the helper calls.
    val language = LocalLanguageCode.current
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // collectAsState subscribes to the manager flows, so a change of club or of login state
    // recomposes the screen and can restart the keyed effects below.
    val clubState by dependencies.clubManager.state.collectAsState()
    val authState by dependencies.authManager.state.collectAsState()
    // With no current club the composable returns before creating any state, so nothing is drawn
    // until a club is selected.
    val clubId = clubState.currentClubId ?: return
    val perms = clubState.currentPermissions
    // Missing permissions and missing read rights get the same message and back button. The return
    // below skips all state, effects and dialogs further down.
    if (perms == null || !perms.canReadMembers()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(HubPad),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = tr(language, "mobile.billingNoPermission", "Keine Berechtigung für Abrechnung."),
                color = MaterialTheme.colors.error,
            )
            TextButton(onClick = onBack) { Text(tr(language, "common.back", "Zurück")) }
        }
        return
    }
    // canWrite gates every input, switch and action button below, so a user with read rights only
    // sees the lists and a disabled form.
    val canWrite = perms.canWriteMembers()
    var loading by remember { mutableStateOf(true) }
    // Fields that a helper must write back to are kept as a holder plus a delegated var. The
    // composable uses the var, while the holder is what gets passed to the helpers.
    val errState = remember { mutableStateOf<String?>(null) }
    var err by errState
    val infoState = remember { mutableStateOf<String?>(null) }
    var info by infoState
    // Bumped to reload templates and runs.
    val reloadKeyState = remember { mutableIntStateOf(0) }
    var reloadKey by reloadKeyState
    var templates by remember { mutableStateOf<List<BillingTemplateDto>>(emptyList()) }
    var runs by remember { mutableStateOf<List<BillingRunDto>>(emptyList()) }
    val newTemplateNameState = remember { mutableStateOf("") }
    var newTemplateName by newTemplateNameState
    val newTemplateDescriptionState = remember { mutableStateOf("") }
    var newTemplateDescription by newTemplateDescriptionState
    val pickedPdfState = remember { mutableStateOf<ByteArray?>(null) }
    var pickedPdf by pickedPdfState
    val uploadingTemplateState = remember { mutableStateOf(false) }
    var uploadingTemplate by uploadingTemplateState
    // ISO date text has the form year-month-day, so taking seven characters leaves the year-month
    // form that both month fields and the preview call expect. It is remembered once, so it stays
    // fixed while the screen is shown.
    val currentMonth = remember { LocalDate.now().toString().take(7) }
    val monthFromState = remember { mutableStateOf(currentMonth) }
    var monthFrom by monthFromState
    val monthToState = remember { mutableStateOf(currentMonth) }
    var monthTo by monthToState
    val selectedTemplateIdState = remember { mutableStateOf<Int?>(null) }
    var selectedTemplateId by selectedTemplateIdState
    val selfNameState = remember { mutableStateOf("") }
    var selfName by selfNameState
    val ibanState = remember { mutableStateOf("") }
    var iban by ibanState
    val ibanWithoutCountryState = remember { mutableStateOf(false) }
    var ibanWithoutCountry by ibanWithoutCountryState
    // hourlyRate is a plain delegated var because no helper receives it. It is parsed into a
    // Double at click time and only that number is passed on.
    var hourlyRate by remember { mutableStateOf("") }
    val remarkState = remember { mutableStateOf("") }
    var remark by remarkState
    val locationTextState = remember { mutableStateOf("") }
    var locationText by locationTextState
    // The document date starts as today's ISO date string and is edited through the date picker
    // field further down.
    val documentDateState = remember { mutableStateOf(LocalDate.now().toString()) }
    var documentDate by documentDateState
    val sameAccountState = remember { mutableStateOf(false) }
    var sameAccount by sameAccountState
    val omitSelfNameState = remember { mutableStateOf(false) }
    var omitSelfName by omitSelfNameState
    val omitIbanState = remember { mutableStateOf(false) }
    var omitIban by omitIbanState
    val omitLocationState = remember { mutableStateOf(false) }
    var omitLocation by omitLocationState
    val omitDocumentDateState = remember { mutableStateOf(false) }
    var omitDocumentDate by omitDocumentDateState
    val omitRemarkState = remember { mutableStateOf(false) }
    var omitRemark by omitRemarkState
    // These two values come only from the preview effect. A null total is shown as a dash in the
    // hours hint.
    var previewTotal by remember { mutableStateOf<Double?>(null) }
    var previewSessions by remember { mutableStateOf(0) }
    val creatingRunState = remember { mutableStateOf(false) }
    var creatingRun by creatingRunState
    // This set of run ids is shared through its holder with every BillingRunCard, so each card
    // sees the same set.
    val busyRunIdsState = remember { mutableStateOf<Set<Int>>(emptySet()) }
    var busyRunIds by busyRunIdsState
    // A non-null value here shows the matching confirmation dialog at the end of this composable.
    // Setting it back to null hides the dialog.
    val runToDeleteState = remember { mutableStateOf<BillingRunDto?>(null) }
    var runToDelete by runToDeleteState
    val templateToDeleteState = remember { mutableStateOf<BillingTemplateDto?>(null) }
    var templateToDelete by templateToDeleteState

    // GetContent returns a null uri when the picker is cancelled, and then nothing changes. The
    // chosen file is read fully into memory on the IO dispatcher. A null stream is turned into
    // FileNotFoundException, so the catch below shows it as an error like any other read failure.
    val pdfPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            coroutineScope.launch {
                try {
                    pickedPdf = withContext(Dispatchers.IO) {
                        context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                            ?: throw FileNotFoundException(uri.toString())
                    }
                    // A later successful pick replaces pickedPdf, so only the most recently chosen
                    // file is uploaded.
                    info = tr(language, "billing.pdfSelected", "PDF ausgewählt.")
                } catch (e: Throwable) {
                    err = e.message
                }
            }
        }
    }

    // Keyed on reloadKey and clubId: bumping reloadKey or switching clubs restarts this block and
    // cancels a load still in progress. The three calls run one after another, so a failure skips
    // every assignment after it, keeps the previous lists and shows the message.
    LaunchedEffect(reloadKey, clubId) {
        loading = true
        err = null
        try {
            val t = dependencies.billingApi.listTemplates(clubId)
            val r = dependencies.billingApi.listRuns(clubId)
            val s = dependencies.billingApi.getSettings(clubId)
            templates = t.templates
            runs = r.runs
            // Saved settings only fill fields that are still blank, so values the user has typed
            // survive each reload. For example, a saved rate of 25.0 becomes the text "25.0" only
            // while the rate field is empty.
            s.settings?.let { st ->
                if (hourlyRate.isBlank() && st.lastHourlyRate != null) {
                    hourlyRate = st.lastHourlyRate.toString()
                }
                if (selfName.isBlank()) {
                    // A blank or whitespace-only saved recipient name falls back to the logged-in
                    // username, and a missing username falls back to an empty string.
                    selfName = st.lastSelfRecipientName?.trim().orEmpty().ifBlank {
                        authState.username.orEmpty()
                    }
                }
                if (locationText.isBlank()) {
                    locationText = st.lastLocationText.orEmpty()
                }
            }
            // This repeats the username fallback for the case where the server returned no
            // settings object, in which case the let block above does not run.
            if (selfName.isBlank()) {
                selfName = authState.username.orEmpty()
            }
            // Reads the list assigned just above. The first template is picked only when the
            // selection is not in this list, which also covers a selection cleared by a template
            // delete or one left over from another club.
            if (templates.none { it.id == selectedTemplateId }) {
                selectedTemplateId = templates.firstOrNull()?.id
            }
        } catch (e: Throwable) {
            err = e.message
        }
        // loading is cleared after both success and failure, so the spinner never stays up after
        // an error.
        loading = false
    }

    // Each edit of either month field restarts this effect and cancels the previous preview
    // request. An invalid month clears the preview without calling the server. A failed call also
    // clears it quietly and leaves err untouched.
    LaunchedEffect(clubId, monthFrom, monthTo) {
        if (!monthYyyyMmOrNull(monthFrom) || !monthYyyyMmOrNull(monthTo)) {
            previewTotal = null
            previewSessions = 0
            return@LaunchedEffect
        }
        try {
            val p = dependencies.billingApi.hoursPreview(clubId, monthFrom, monthTo)
            // sessions.size counts the sessions in the returned preview. It fills the count
            // placeholder in the hint text.
            previewTotal = p.computedHoursTotal
            previewSessions = p.sessions.size
        } catch (_: Throwable) {
            previewTotal = null
            previewSessions = 0
        }
    }

    // The whole form scrolls as one column. The dialogs are declared outside it, so they do not
    // scroll with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(HubPad),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Text("←") }
            Column(Modifier.weight(1f)) {
                Text(
                    text = tr(language, "billing.title", "Abrechnung"),
                    style = MaterialTheme.typography.h6,
                )
                Text(
                    text = tr(language, "billing.subtitle", "PDF-Abrechnung aus Tagebuch-Zeiten."),
                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.caption,
                )
            }
        }
        // Info and error text are separate states, so both can be visible at the same time.
        info?.let { Text(it, color = MaterialTheme.colors.primary, modifier = Modifier.padding(top = 8.dp)) }
        err?.let { Text(it, color = MaterialTheme.colors.error, modifier = Modifier.padding(top = 8.dp)) }
        // While loading, the spinner replaces every section. Each reload therefore hides the form
        // briefly, although its remembered values are kept.
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.padding(top = 24.dp))
        } else {
            Text(
                text = tr(language, "billing.templateSection", "Vorlagen"),
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(top = 16.dp),
            )
            // Only users with write rights see the inputs for uploading a new template.
            if (canWrite) {
                OutlinedTextField(
                    value = newTemplateName,
                    onValueChange = { newTemplateName = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(tr(language, "billing.templateName", "Name der Vorlage")) },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = newTemplateDescription,
                    onValueChange = { newTemplateDescription = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(tr(language, "billing.templateDescription", "Beschreibung")) },
                    singleLine = true,
                )
                OutlinedButton(
                    onClick = { pdfPicker.launch("application/pdf") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp),
                ) {
                    Text(tr(language, "billing.choosePdf", "PDF auswählen"))
                }
                // The PDF is copied into a local val at click time, so the launched upload uses
                // those bytes even if a new file is picked during the upload. The button stays
                // disabled while an upload runs, while no PDF is picked and while the name is
                // blank.
                Button(
                    onClick = {
                        val pdf = pickedPdf
                        if (pdf != null) {
                            coroutineScope.launch {
                                // Only the name is trimmed before sending. The description is
                                // passed as its holder, and so are the name, the PDF, the reload
                                // key and the info holders.
                                uploadBillingTemplate(
                                    uploadingTemplateState, errState, dependencies, clubId, newTemplateName.trim(), pdf,
                                    newTemplateDescriptionState, newTemplateNameState, pickedPdfState, reloadKeyState,
                                    language, infoState,
                                )
                            }
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                        .heightIn(min = TouchMin),
                    enabled = !uploadingTemplate && pickedPdf != null && newTemplateName.isNotBlank(),
                ) {
                    if (uploadingTemplate) {
                        Text("…")
                    } else {
                        Text(tr(language, "billing.uploadTemplate", "Vorlage hochladen"))
                    }
                }
            }
            // Each template gets its own card. TemplateRow receives the delete holder, which is
            // what opens the template delete dialog below.
            templates.forEach { t ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    elevation = 1.dp,
                ) {
                    TemplateRow(canWrite, t, templateToDeleteState, language)
                }
            }
            if (templates.isEmpty()) {
                Text(
                    text = tr(language, "billing.noTemplates", "Keine Vorlagen."),
                    style = MaterialTheme.typography.caption,
                )
            }
            Text(
                text = tr(language, "billing.runSection", "Abrechnung erstellen"),
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(top = 20.dp),
            )
            Text(
                text = tr(language, "billing.step2", "Schritt 2"),
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.65f),
                style = MaterialTheme.typography.caption,
            )
            // The month fields accept any text. Validity is checked only through
            // monthYyyyMmOrNull, which decides both whether a preview is requested and whether the
            // create button is enabled.
            OutlinedTextField(
                value = monthFrom,
                onValueChange = { monthFrom = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = canWrite,
                label = { Text(tr(language, "billing.monthFrom", "Monat von (JJJJ-MM)")) },
                singleLine = true,
            )
            OutlinedTextField(
                value = monthTo,
                onValueChange = { monthTo = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                enabled = canWrite,
                label = { Text(tr(language, "billing.monthTo", "Monat bis (JJJJ-MM)")) },
                singleLine = true,
            )
            // The German locale formats the total with a decimal comma, so a total of 12.5 shows
            // as "12,50". A null total shows a dash, and both placeholders are replaced in the
            // translated text.
            Text(
                text = tr(language, "billing.hoursAutoHint", "Stunden aus Tagebuch: {hours} h ({count} Termine)")
                    .replace("{hours}", previewTotal?.let { String.format(Locale.GERMANY, "%.2f", it) } ?: "–")
                    .replace("{count}", previewSessions.toString()),
                modifier = Modifier.padding(top = 4.dp),
                style = MaterialTheme.typography.caption,
            )
            // This remember sits inside the non-loading branch. The menu's open state is therefore
            // dropped whenever the spinner replaces this branch.
            var templateMenuOpen by remember { mutableStateOf(false) }
            Text(
                text = tr(language, "billing.template", "Vorlage"),
                style = MaterialTheme.typography.caption,
            )
            Box {
                // The button shows the name of the selected template. It shows the prompt when the
                // id matches no template in the list, and it is disabled when there are none.
                TextButton(
                    onClick = { if (canWrite) templateMenuOpen = true },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = canWrite && templates.isNotEmpty(),
                ) {
                    Text(
                        templates.firstOrNull { it.id == selectedTemplateId }?.name
                            ?: tr(language, "billing.chooseTemplate", "Vorlage wählen"),
                    )
                }
                DropdownMenu(
                    expanded = templateMenuOpen,
                    onDismissRequest = { templateMenuOpen = false },
                ) {
                    // Picking an item sets the selection and closes the menu in the same click.
                    templates.forEach { t ->
                        DropdownMenuItem(onClick = {
                            selectedTemplateId = t.id
                            templateMenuOpen = false
                        }) {
                            Text(t.name)
                        }
                    }
                }
            }
            // While its omit switch is on, the name field is disabled but keeps its text.
            OutlinedTextField(
                value = selfName,
                onValueChange = { selfName = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                enabled = canWrite && !omitSelfName,
                label = { Text(tr(language, "billing.selfName", "Name")) },
                singleLine = true,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Switch(checked = omitSelfName, onCheckedChange = { omitSelfName = it }, enabled = canWrite)
                Text(
                    text = tr(language, "billing.omitField", "Feld auslassen"),
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
            OutlinedTextField(
                value = iban,
                onValueChange = { iban = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                enabled = canWrite && !omitIban,
                label = { Text(tr(language, "billing.iban", "IBAN")) },
                singleLine = true,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // This switch is disabled while the IBAN is omitted, but its last value is kept.
                Switch(
                    checked = ibanWithoutCountry,
                    onCheckedChange = { ibanWithoutCountry = it },
                    enabled = canWrite && !omitIban,
                )
                Text(
                    text = tr(language, "billing.ibanWithoutCountry", "IBAN ohne Ländercode"),
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
            // Turning omit on also clears the IBAN text, unlike the other omit switches. Turning
            // it off again does not bring the old value back.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Switch(
                    checked = omitIban,
                    onCheckedChange = {
                        omitIban = it
                        if (it) iban = ""
                    },
                    enabled = canWrite,
                )
                Text(
                    text = tr(language, "billing.omitField", "IBAN auslassen"),
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
            // The rate is free text and is checked only when the create button is clicked. A blank
            // value keeps that button disabled.
            OutlinedTextField(
                value = hourlyRate,
                onValueChange = { hourlyRate = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                enabled = canWrite,
                label = { Text(tr(language, "billing.hourlyRate", "Stundensatz")) },
                singleLine = true,
            )
            OutlinedTextField(
                value = remark,
                onValueChange = { remark = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                enabled = canWrite && !omitRemark,
                label = { Text(tr(language, "billing.remark", "Bemerkung")) },
                singleLine = true,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Switch(checked = omitRemark, onCheckedChange = { omitRemark = it }, enabled = canWrite)
                Text(
                    text = tr(language, "billing.omitField", "Feld auslassen"),
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
            OutlinedTextField(
                value = locationText,
                onValueChange = { locationText = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                enabled = canWrite && !omitLocation,
                label = { Text(tr(language, "billing.location", "Ort")) },
                singleLine = true,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Switch(checked = omitLocation, onCheckedChange = { omitLocation = it }, enabled = canWrite)
                Text(
                    text = tr(language, "billing.omitField", "Feld auslassen"),
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
            // The arguments are passed by position: the current date text, the setter, the label,
            // the modifier and the enabled flag. The flag is false while the date is omitted.
            LocalizedDatePickerField(
                documentDate,
                { documentDate = it },
                tr(language, "billing.documentDate", "Datum Dokument"),
                Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                canWrite && !omitDocumentDate,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Switch(checked = omitDocumentDate, onCheckedChange = { omitDocumentDate = it }, enabled = canWrite)
                Text(
                    text = tr(language, "billing.omitField", "Feld auslassen"),
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Switch(checked = sameAccount, onCheckedChange = { sameAccount = it }, enabled = canWrite)
                Text(
                    text = tr(language, "billing.sameAccountCheckbox", "Gleiches Konto"),
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
            // Enabling needs write rights, no creation already running, a selected template, a
            // non-blank rate and two valid months. The click still returns silently when no
            // template is selected.
            Button(
                onClick = {
                    coroutineScope.launch {
                        val templateId = selectedTemplateId ?: return@launch
                        // A rate that is no number shows the parser's message and sends nothing.
                        val rate = try {
                            // Trimming and turning a comma into a dot lets a German-style entry
                            // parse, so " 12,5 " becomes 12.5. Text such as "1.234,5" becomes
                            // "1.234.5", which does not parse.
                            hourlyRate.trim().replace(',', '.').toDouble()
                        } catch (e: Throwable) {
                            err = e.message
                            return@launch
                        }
                        // Every form field is passed as its holder together with creatingRunState
                        // and the reload key, so the helper reads the current values and reports
                        // back through the same states the screen shows.
                        createAndSharePdfRun(
                            creatingRunState, errState, infoState, dependencies, clubId, templateId, rate, language, context,
                            monthFromState, monthToState, selfNameState, ibanState, ibanWithoutCountryState, remarkState,
                            sameAccountState, omitSelfNameState, omitIbanState, omitLocationState, omitDocumentDateState,
                            omitRemarkState, locationTextState, documentDateState, reloadKeyState,
                        )
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp)
                    .heightIn(min = TouchMin),
                enabled = canWrite &&
                    !creatingRun &&
                    selectedTemplateId != null &&
                    hourlyRate.isNotBlank() &&
                    monthYyyyMmOrNull(monthFrom) &&
                    monthYyyyMmOrNull(monthTo),
            ) {
                // The ellipsis label shows while creatingRun is set, and at that time the button
                // is also disabled.
                if (creatingRun) {
                    Text("…")
                } else {
                    Text(tr(language, "billing.createRun", "Abrechnung erstellen"))
                }
            }
            Text(
                text = tr(language, "billing.runsTitle", "Läufe"),
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(top = 20.dp),
            )
            if (runs.isEmpty()) {
                Text(
                    text = tr(language, "billing.noRuns", "Keine Läufe."),
                    style = MaterialTheme.typography.caption,
                )
            }
            // Each run card gets the shared coroutine scope and the busy, error, reload and delete
            // holders, so actions on a card report back to this screen.
            runs.forEach { run ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    elevation = 1.dp,
                ) {
                    BillingRunCard(
                        run, language, coroutineScope, dependencies, context, canWrite,
                        busyRunIdsState, errState, reloadKeyState, runToDeleteState,
                    )
                }
            }
            Spacer(Modifier.height(24.dp))
            Divider(modifier = Modifier.padding(vertical = 8.dp))
            // This hint only points to editing templates in a web browser. Nothing on this screen
            // opens a browser.
            Text(
                text = tr(
                    language,
                    "mobile.billingWebOptionalHint",
                    "PDF-Vorlagen mit interaktiver Feldzuordnung bearbeiten (Webbrowser).",
                ),
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.65f),
                style = MaterialTheme.typography.caption,
            )
        }
    }
    // The dialog is declared outside the scrolling column, so it can show even during loading.
    // Confirming does not clear runToDelete here. Closing the dialog after a confirm is left to
    // billingClubDeleteRun, which receives that holder.
    runToDelete?.let { run ->
        StableAlertDialog(
            onDismissRequest = { runToDelete = null },
            title = { Text(tr(language, "billing.deleteRunTitle", "Lauf löschen?")) },
            text = { Text(tr(language, "billing.deleteRunText", "Dieser Lauf wird gelöscht.")) },
            confirmButton = {
                TextButton(onClick = {
                    coroutineScope.launch {
                        billingClubDeleteRun(run, dependencies, reloadKeyState, runToDeleteState, language, infoState, errState)
                    }
                }) {
                    Text(tr(language, "common.delete", "Löschen"))
                }
            },
            dismissButton = {
                TextButton(onClick = { runToDelete = null }) {
                    Text(tr(language, "common.cancel", "Abbrechen"))
                }
            },
        )
    }
    // The template delete helper also receives the selection holder. The reload effect above then
    // picks the first remaining template if the selected one no longer exists.
    templateToDelete?.let { template ->
        StableAlertDialog(
            onDismissRequest = { templateToDelete = null },
            title = { Text(tr(language, "billing.deleteTemplateTitle", "Vorlage löschen?")) },
            text = { Text(tr(language, "billing.deleteTemplateText", "Diese Vorlage wird gelöscht.")) },
            confirmButton = {
                TextButton(onClick = {
                    coroutineScope.launch {
                        billingClubDeleteTemplate(
                            template, dependencies, templateToDeleteState, selectedTemplateIdState, reloadKeyState,
                            language, infoState, errState,
                        )
                    }
                }) {
                    Text(tr(language, "common.delete", "Löschen"))
                }
            },
            dismissButton = {
                TextButton(onClick = { templateToDelete = null }) {
                    Text(tr(language, "common.cancel", "Abbrechen"))
                }
            },
        )
    }
}



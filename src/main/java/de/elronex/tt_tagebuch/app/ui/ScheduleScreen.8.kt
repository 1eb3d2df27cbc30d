/*
 * Provides the schedule screen's Compose text labels, the click helpers that switch which match
 * view is shown, and the launchers for its background work. The view helpers share `MutableState`
 * holders for code, details, report, editor and picker. Each opening helper fills one holder with
 * the chosen match and then hands null to the picker holder, so picking an action also dismisses
 * the picker. The launch helpers start a coroutine in the caller's scope and return at once. They
 * pass their arguments to the matching `run…` function and discard the `Job`.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.FriendlyMatchSaveBody
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Small label and button builders for the schedule screen, their click helpers,
// and the coroutine launchers they use.

// Hands a code or PIN to the caller's click handler.
private fun forwardValue(onValue: (String) -> Unit, value: String) {
    onValue(value)
}

@Composable
private fun CodeLabel(code: String, language: String) {
    // The label is the `scheduleTr` result, a colon, a space and the value. For example, a result
    // of "Code" with code "4711" shows "Code: 4711".
    Text("${scheduleTr(language, "schedule.code", "Code")}: $code")
}

@Composable
private fun HomePinLabel(homePin: String, language: String) {
    Text("${scheduleTr(language, "schedule.homePin", "Heim-PIN")}: $homePin")
}

@Composable
private fun GuestPinLabel(guestPin: String, language: String) {
    Text("${scheduleTr(language, "schedule.guestPin", "Gast-PIN")}: $guestPin")
}

// Opens the report URL in an external app; failures are ignored.
private fun openReportLink(context: Context, url: String) {
    // `runCatching` swallows any exception from `startActivity`, such as when no app can handle
    // the URI. `FLAG_ACTIVITY_NEW_TASK` lets the call work when `context` is not an `Activity`.
    runCatching {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}

@Composable
private fun ReportLinkLabel(language: String) {
    Text(scheduleTr(language, "schedule.openMatchReport", "Bericht öffnen"))
}

private fun openMatchDetails(
    match: ScheduleMatchDto,
    code: MutableState<String?>,
    details: MutableState<ScheduleMatchDto?>,
    picker: MutableState<ScheduleMatchDto?>,
) {
    // The code holder is set to null before the details are set, and the picker is cleared last.
    setMatchCode(code, null)
    setMatchDetails(details, match)
    setMatchPicker(picker, null)
}

@Composable
private fun PlayersLabel(language: String) {
    Text(scheduleTr(language, "schedule.players", "Aufstellung / Spieler"))
}

private fun openMatchReport(
    match: ScheduleMatchDto,
    report: MutableState<ScheduleMatchDto?>,
    picker: MutableState<ScheduleMatchDto?>,
) {
    // The report holder gets the match before the picker holder is handed null.
    setMatchReport(report, match)
    setMatchPicker(picker, null)
}

@Composable
private fun ViewOrResultLabel(match: ScheduleMatchDto) {
    // The text depends only on `isFriendlyMatchLocked`: a locked match reads "Ansehen", any other
    // reads "Ergebnis". It does not go through `scheduleTr`, so `language` has no effect here.
    Text(if (isFriendlyMatchLocked(match)) "Ansehen" else "Ergebnis")
}

private fun openMatchEditor(
    match: ScheduleMatchDto,
    editor: MutableState<ScheduleMatchDto?>,
    picker: MutableState<ScheduleMatchDto?>,
) {
    setMatchEditor(editor, match)
    setMatchPicker(picker, null)
}

@Composable
private fun DetailsOrEditLabel(match: ScheduleMatchDto) {
    Text(if (isFriendlyMatchLocked(match)) "Details" else "Bearbeiten")
}

@Composable
private fun CloseButton(
    open: MutableState<ScheduleMatchDto?>,
    language: String,
) {
    // The close button hands null to whichever holder the caller passes as `open`.
    TextButton(onClick = { setMatchPicker(open, null) }) {
        Text(scheduleTr(language, "common.close", "Schließen"))
    }
}

private fun launchScheduleLoad(
    scope: CoroutineScope,
    ownerToken: MutableState<ScheduleMatchDto?>,
    deps: AppDependencies,
    slotId: Int,
    lang: MutableState<String>,
    saveError: MutableState<String>,
) {
    // This returns before the load finishes, and the load is cancelled together with `scope`.
    scope.launch {
        runScheduleLoad(
            ownerToken = ownerToken,
            deps = deps,
            slotId = slotId,
            lang = lang,
            saveError = saveError,
        )
    }
}

private fun closeDialogAndClearMatch(
    createOpen: MutableState<Boolean>,
    editMatch: MutableState<ScheduleMatchDto?>,
) {
    // The dialog flag is set to false before the editor holder is handed null.
    setDialogOpen(createOpen, false)
    setMatchEditor(editMatch, null)
}

private fun saveFriendlyMatch(
    scope: CoroutineScope,
    deps: AppDependencies,
    slotId: Int,
    lang: MutableState<String>,
    saveError: MutableState<String>,
    body: FriendlyMatchSaveBody,
) {
    // `saveError` is passed on, so results from the save reach the screen only through what
    // `runFriendlyMatchSave` writes to the shared state.
    scope.launch {
        runFriendlyMatchSave(
            deps = deps,
            slotId = slotId,
            body = body,
            saveError = saveError,
            lang = lang,
        )
    }
}

private fun deleteSchedule(
    scope: CoroutineScope,
    deps: AppDependencies,
    slotId: Int,
    saveError: MutableState<String>,
) {
    scope.launch {
        runScheduleDelete(
            deps = deps,
            slotId = slotId,
            saveError = saveError,
        )
    }
}

private fun closeMatchReport(report: MutableState<ScheduleMatchDto?>) {
    setMatchReport(report, null)
}

private fun updateMatch(
    scope: CoroutineScope,
    match: ScheduleMatchDto,
    deps: AppDependencies,
    slotId: Int,
    lang: MutableState<String>,
    body: FriendlyMatchSaveBody,
) {
    // Unlike the save and delete launchers, this one and `createMatch` pass no `saveError` holder.
    scope.launch {
        runMatchUpdate(
            match = match,
            deps = deps,
            slotId = slotId,
            body = body,
            lang = lang,
        )
    }
}

private fun createMatch(
    scope: CoroutineScope,
    match: ScheduleMatchDto,
    deps: AppDependencies,
    slotId: Int,
    lang: MutableState<String>,
    createBody: FriendlyMatchSaveBody,
) {
    scope.launch {
        runMatchCreate(
            match = match,
            deps = deps,
            slotId = slotId,
            createBody = createBody,
            lang = lang,
        )
    }
}

// Clears the shown match details unless the dialog is still open.
private fun dismissMatchDetails(
    dialogOpen: MutableState<Boolean>,
    details: MutableState<ScheduleMatchDto?>,
) {
    // While `dialogOpen` is still true, the details holder keeps its match.
    if (!isDialogOpen(dialogOpen)) {
        setMatchDetails(details, null)
    }
}

/*
 * Holds the handlers and small label composables for the group and match controls of an internal
 * tournament editor. The text inputs live in MutableState<String> holders; each on...InputChanged
 * handler cleans the typed text before writing it through the matching set... helper. Each click
 * handler reads its inputs before launching a coroutine on the caller's scope and sends one
 * TournamentsApi request. It calls onReload only after that request returns without throwing, and
 * passes any exception text to onError. The set...State helpers only assign a new value to a
 * Compose state holder, which lets observing composables recompose.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.SetTournamentModusBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentClubTournamentBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentCreateGroupMatchesBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentCreateGroupsBody
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentDetailDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentClassDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentExternalParticipantRowDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentParticipantRowDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

/** Zustand nur aus bereits geladenen Compose-State-Werten ableiten. */
internal fun readFlowFlag(flag: MutableState<Boolean>): Boolean = flag.value

/**
 * Writes straight to the state holder, so anything reading this flag sees the new value on its
 * next read or recomposition.
 */
private fun writeFlowFlag(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

private fun readGroupsInput(state: MutableState<String>): String = state.value

private fun readAdvancingInput(state: MutableState<String>): String = state.value

private fun readGroupCountInput(state: MutableState<String>): String = state.value

/**
 * Takes the checkbox value as given, with no checks, so the flag always matches the control.
 */
private fun onFlowFlagChanged(flag: MutableState<Boolean>, checked: Boolean) {
    writeFlowFlag(flag, checked)
}

/** Nur Ziffern übernehmen, höchstens zwei Stellen. */
private fun onGroupsInputChanged(state: MutableState<String>, input: String) {
    // For example, typing "a1b23" is filtered to "123" and then cut to "12".
    setGroupsInput(state, input.filter(Char::isDigit).take(2))
}

@Composable
private fun GroupsLabel(translate: (String, String) -> String) {
    // translate gets a lookup key and a German default text; each label composable in this file
    // follows the same pattern.
    Text(translate("mobile.groups", "Gruppen"))
}

/** Nur Ziffern übernehmen, höchstens zwei Stellen. */
private fun onAdvancingInputChanged(state: MutableState<String>, input: String) {
    // For example, "7x" becomes "7". An empty or digit-free input becomes an empty string, which
    // the apply handler later turns into 1.
    setAdvancingInput(state, input.filter(Char::isDigit).take(2))
}

@Composable
private fun AdvancingPerGroupLabel(translate: (String, String) -> String) {
    Text(translate("tournaments.advancingPerGroup", "Weiterkommende pro Gruppe"))
}

/** Gruppen- und Weiterkommenden-Anzahl lesen (mindestens 1) und im Hintergrund speichern. */
private fun onApplyGroupSettingsClick(
    scope: CoroutineScope,
    groupsInput: MutableState<String>,
    advancingInput: MutableState<String>,
    onReload: () -> Unit,
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    flowFlag: MutableState<Boolean>,
    onError: (String) -> Unit,
) {
    // Parsing an empty field gives null, which falls back to 1. An input of "0" or "00" parses to
    // 0 and is raised to 1. So both values sent are always at least 1.
    val groups = readGroupsInput(groupsInput).toIntOrNull()?.coerceAtLeast(1) ?: 1
    val advancing = readAdvancingInput(advancingInput).toIntOrNull()?.coerceAtLeast(1) ?: 1
    // The counts are fixed before launch. The mode flag, by contrast, is read inside the coroutine
    // body.
    scope.launch {
        try {
            // A set flag selects the "groups" mode and a cleared flag selects "knockout". In both
            // cases the group and advancing counts are sent along.
            api.setModus(SetTournamentModusBody(clubId, tournamentId, if (readFlowFlag(flowFlag)) "groups" else "knockout", groups, advancing))
            // Reload runs only when setModus completes. On failure, control jumps to the catch and
            // no reload happens.
            onReload()
        } catch (e: Exception) {
            // Some exceptions have a null message. In that case the exception's toString is shown,
            // so onError never receives null.
            onError(e.message ?: e.toString())
        }
    }
}

@Composable
private fun RowScope.ApplyButtonLabel(translate: (String, String) -> String) {
    Text(translate("mobile.apply", "Übernehmen"))
}

/** Nur Ziffern übernehmen, höchstens zwei Stellen. */
private fun onGroupCountInputChanged(state: MutableState<String>, input: String) {
    setGroupCountInput(state, input.filter(Char::isDigit).take(2))
}

@Composable
private fun GroupCountLabel(translate: (String, String) -> String) {
    Text(translate("tournaments.numberOfGroupsShort", "Anzahl Gruppen"))
}

private fun onCreateEmptyGroupsClick(
    scope: CoroutineScope,
    countInput: MutableState<String>,
    onReload: () -> Unit,
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    onError: (String) -> Unit,
) {
    // This count is not defaulted, unlike the group settings. An empty or non-numeric field yields
    // null, and that null goes into the request body as it is.
    val count = readGroupCountInput(countInput).toIntOrNull()
    scope.launch {
        try {
            // The body carries the nullable count unchanged, so what null means is up to the
            // server.
            api.createEmptyGroups(TournamentCreateGroupsBody(clubId, tournamentId, count))
            onReload()
        } catch (e: Exception) {
            onError(e.message ?: e.toString())
        }
    }
}

@Composable
private fun RowScope.CreateEmptyGroupsLabel(translate: (String, String) -> String) {
    Text(translate("tournaments.createEmptyGroups", "Leere Gruppen"))
}

internal fun onFillGroupsClick(
    scope: CoroutineScope,
    onReload: () -> Unit,
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    onError: (String) -> Unit,
) {
    // No input state is read here. The request is built from the club and tournament ids alone.
    scope.launch {
        try {
            api.fillGroups(TournamentClubTournamentBody(clubId, tournamentId))
            onReload()
        } catch (e: Exception) {
            onError(e.message ?: e.toString())
        }
    }
}

@Composable
internal fun RowScope.FillGroupsLabel(translate: (String, String) -> String) {
    Text(translate("tournaments.fillGroups", "Aufteilen"))
}

internal fun onCreateGroupMatchesClick(
    scope: CoroutineScope,
    onReload: () -> Unit,
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    onError: (String) -> Unit,
) {
    scope.launch {
        try {
            // Only the two ids are sent. Which groups get matches is decided by the server, and
            // the result appears after onReload.
            api.createGroupMatches(TournamentCreateGroupMatchesBody(clubId, tournamentId))
            onReload()
        } catch (e: Exception) {
            onError(e.message ?: e.toString())
        }
    }
}

@Composable
internal fun RowScope.CreateGroupMatchesLabel(translate: (String, String) -> String) {
    Text(translate("tournaments.createGroupMatches", "Gruppenspiele erstellen"))
}

private fun onResetGroupsClick(
    scope: CoroutineScope,
    onReload: () -> Unit,
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    onError: (String) -> Unit,
) {
    scope.launch {
        try {
            // Like fill and match creation, this sends only the two ids. The client changes no
            // local state until onReload fetches it again.
            api.resetGroups(TournamentClubTournamentBody(clubId, tournamentId))
            onReload()
        } catch (e: Exception) {
            onError(e.message ?: e.toString())
        }
    }
}

@Composable
private fun RowScope.ResetGroupsLabel(translate: (String, String) -> String) {
    Text(translate("tournaments.resetGroups", "Gruppen zurücksetzen"))
}

internal fun onResetMatchesClick(
    scope: CoroutineScope,
    onReload: () -> Unit,
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    onError: (String) -> Unit,
) {
    scope.launch {
        try {
            // Any failure here, including a network error, goes to onError as text and skips the
            // reload.
            api.resetMatches(TournamentClubTournamentBody(clubId, tournamentId))
            onReload()
        } catch (e: Exception) {
            onError(e.message ?: e.toString())
        }
    }
}

@Composable
internal fun RowScope.ResetMatchesLabel(translate: (String, String) -> String) {
    Text(translate("tournaments.resetMatches", "Spiele zurücksetzen"))
}

internal fun setTextState(state: MutableState<String>, s: String) {
    state.value = s
}

/**
 * Passing null clears the detail state, so readers of this state must handle the null case.
 */
internal fun setDtoState(state: MutableState<InternalTournamentDetailDto?>, dto: InternalTournamentDetailDto?) {
    state.value = dto
}

private fun setClassesState(state: MutableState<List<TournamentClassDto>>, list: List<TournamentClassDto>) {
    state.value = list
}

private fun setParticipantsState(
    state: MutableState<List<TournamentParticipantRowDto>>,
    list: List<TournamentParticipantRowDto>,
) {
    state.value = list
}

private fun setExternalParticipantsState(
    state: MutableState<List<TournamentExternalParticipantRowDto>>,
    list: List<TournamentExternalParticipantRowDto>,
) {
    state.value = list
}

private fun setMatchesState(state: MutableState<List<TournamentMatchDto>>, list: List<TournamentMatchDto>) {
    state.value = list
}

/**
 * The parameter is non-null even though the state is nullable, so this helper can set a value but
 * cannot clear it.
 */
private fun setJsonState(state: MutableState<JsonElement?>, element: JsonElement) {
    state.value = element
}

/**
 * Uses intValue, which stores the number as a primitive Int instead of a boxed value.
 */
private fun setIntState(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun setMetaFirstInput(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setMetaSecondInput(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setMetaThirdInput(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setMetaFourthInput(state: MutableState<String>, s: String) {
    state.value = s
}

/**
 * This setter does no filtering; onGroupsInputChanged cleans the text before calling it.
 */
private fun setGroupsInput(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setAdvancingInput(state: MutableState<String>, s: String) {
    state.value = s
}

/**
 * This setter stores the text as given; onGroupCountInputChanged keeps only its digits, and
 * onCreateEmptyGroupsClick parses it.
 */
private fun setGroupCountInput(state: MutableState<String>, s: String) {
    state.value = s
}

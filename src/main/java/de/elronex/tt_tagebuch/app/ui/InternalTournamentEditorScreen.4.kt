/*
 * Lays out the body of the internal tournament editor from state holders that the caller owns.
 * When errorState holds a message, an error text and a button that calls saveDetails are shown. A
 * spinner appears only while the first load runs. Once detail data exists, a tab row and the pane
 * for the selected tab follow. Each pane gets the current list values plus callbacks. Those
 * callbacks pass the same MutableState holders to helper functions, so any writes they make
 * trigger recomposition here. Callback lambdas are wrapped in remember, so each one is rebuilt
 * only when one of its keys changes.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentDetailDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentClassDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentExternalParticipantRowDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentParticipantRowDto
import de.elronex.tt_tagebuch.shared.api.models.UpdateTournamentMetaBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonElement

/**
 * tabs supplies the tab labels and the upper bound for the highlighted index.
 * isCustomEliminationSession decides whether pane 5 has content. sessionKey is passed to every
 * helper and is a key in every keyed remember, so changing it rebuilds all callbacks that use it.
 */
@Composable
fun InternalTournamentEditorContent(
    scope: CoroutineScope,
    api: TournamentsApi,
    tournamentId: Int,
    clubId: Int,
    sessionKey: String,
    tabs: List<String>,
    isCustomEliminationSession: Boolean,
    errorState: MutableState<String?>,
    loadingState: MutableState<Boolean>,
    detailState: MutableState<InternalTournamentDetailDto?>,
    classesState: MutableState<List<TournamentClassDto>>,
    participantsState: MutableState<List<TournamentParticipantRowDto>>,
    externalParticipantsState: MutableState<List<TournamentExternalParticipantRowDto>>,
    matchesState: MutableState<List<TournamentMatchDto>>,
    sessionState: MutableState<JsonElement?>,
    selectedTabState: MutableIntState,
    dependencies: AppDependencies,
    innerPadding: PaddingValues,
) {
    Column(
        Modifier
            .fillMaxSize()
            .padding(innerPadding),
    ) {
        // The error block appears above the other content and does not replace it, so the tabs
        // stay usable while an error is shown. The non-null assertion on the next lines holds
        // because the value is read within the same composition pass as this check.
        if (errorState.value != null) {
            Text(
                text = errorState.value!!,
                modifier = Modifier.padding(16.dp),
                color = MaterialTheme.colors.error,
            )
            // The lambda is remembered with scope, api, tournamentId, clubId and sessionKey as
            // keys, so a change to any one of them creates a new click handler. The state holders
            // are not keys, so the lambda keeps the holders it captured when it was first built.
            TextButton(
                onClick = remember(scope, api, tournamentId, clubId, sessionKey) {
                    {
                        saveDetails(scope, loadingState, errorState, api, tournamentId, clubId,
                            detailState, classesState, participantsState, externalParticipantsState,
                            matchesState, sessionState, sessionKey)
                    }
                },
                content = { buttonLabel(sessionKey) },
            )
        }
        // The spinner only replaces the content when no detail has been loaded yet. During later
        // loads detailState still holds the old detail, so the tabs stay visible and no spinner
        // appears.
        if (loadingState.value && detailState.value == null) {
            CircularProgressIndicator(
                Modifier
                    .padding(24.dp)
                    .align(Alignment.CenterHorizontally),
            )
        } else {
            // If loading has finished but detail is still null, for example after a failed first
            // load, this returns from the Column lambda. Only the error block, if any, remains on
            // screen.
            val detail = detailState.value ?: return@Column
            // Clamping keeps the highlighted tab within the label list. For example, with five
            // labels lastIndex is 4, so a stored selection of 5 highlights tab 4. The pane below
            // still uses the raw value 5.
            val tabIndex = selectedTabState.intValue.coerceAtMost(tabs.lastIndex)
            TabRow(
                selectedTabIndex = tabIndex,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // tabRowTabs receives the whole selection holder rather than the clamped index.
                tabRowTabs(tabs, selectedTabState)
            }
            Divider()
            // The tab row shows the clamped index, the content follows the raw selection.
            when (selectedTabState.intValue) {
                // Every branch from here on passes errorState through updateError in an onError
                // lambda. That lambda is remembered without keys, so it is built once for this
                // position in the composition.
                0 -> {
                    // The meta and flow panes are placed straight into the outer Column without
                    // their own scroll container. The participants, matches and pairings panes are
                    // each wrapped in a scrolling, padded Column.
                    TournamentEditorMetaTab(
                        tournamentId = tournamentId,
                        clubId = clubId,
                        detail = detail,
                        classes = classesState.value,
                        onDetailChanged = remember(sessionKey) { metaReference(sessionKey) },
                        api = api,
                        scope = scope,
                        onSave = remember(scope, api, tournamentId, clubId, sessionKey) {
                            { saveBody: UpdateTournamentMetaBody ->
                                metaSave(scope, api, tournamentId, clubId, detailState, errorState,
                                    loadingState, classesState, participantsState, externalParticipantsState,
                                    matchesState, sessionState, sessionKey, saveBody)
                            }
                        },
                        onReload = remember(scope, api, tournamentId, clubId, sessionKey) {
                            {
                                // The onReload lambdas of the tabs follow one pattern: each one
                                // forwards the full set of holders plus sessionKey to its own
                                // helper, here metaReload. onSave is the exception, because it
                                // also forwards the UpdateTournamentMetaBody that the tab
                                // supplies.
                                metaReload(scope, loadingState, errorState, api, tournamentId, clubId,
                                    detailState, classesState, participantsState, externalParticipantsState,
                                    matchesState, sessionState, sessionKey)
                            }
                        },
                        onError = remember { { message: String -> updateError(errorState, message) } },
                    )
                }
                // A selection above 5 matches no branch, so nothing is drawn below the divider.
                1 -> {
                    Column(
                        Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(16.dp),
                    ) {
                        // tournamentDate comes from the detail that has already been checked for
                        // null above. The change callback comes from participantsReference and is
                        // remembered with sessionKey as its only key.
                        TournamentEditorParticipantsTab(
                            tournamentId = tournamentId,
                            clubId = clubId,
                            classes = classesState.value,
                            participants = participantsState.value,
                            externalParticipants = externalParticipantsState.value,
                            tournamentDate = detail.date,
                            dependencies = dependencies,
                            onParticipantsChanged = remember(sessionKey) { participantsReference(sessionKey) },
                            onReload = remember(scope, api, tournamentId, clubId, sessionKey) {
                                {
                                    participantsAction(scope, loadingState, errorState, api, tournamentId,
                                        clubId, detailState, classesState, participantsState,
                                        externalParticipantsState, matchesState, sessionState, sessionKey)
                                }
                            },
                            onError = remember { { message: String -> updateError(errorState, message) } },
                        )
                    }
                }
                // The flow pane receives the raw session JSON, which may be null, together with
                // the detail.
                2 -> {
                    TournamentEditorFlowTab(
                        tournamentId = tournamentId,
                        clubId = clubId,
                        detail = detail,
                        session = sessionState.value,
                        onSessionChanged = remember(sessionKey) { flowReference(sessionKey) },
                        api = api,
                        scope = scope,
                        onReload = remember(scope, api, tournamentId, clubId, sessionKey) {
                            {
                                flowAction(scope, loadingState, errorState, api, tournamentId, clubId,
                                    detailState, classesState, participantsState, externalParticipantsState,
                                    matchesState, sessionState, sessionKey)
                            }
                        },
                        onError = remember { { message: String -> updateError(errorState, message) } },
                    )
                }
                3 -> {
                    Column(
                        Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(16.dp),
                    ) {
                        // winningSets falls back to 3 when the detail does not set it. The matches
                        // pane also receives the session JSON and the full detail.
                        TournamentEditorMatchesTab(
                            tournamentId = tournamentId,
                            clubId = clubId,
                            matches = matchesState.value,
                            winningSets = detail.winningSets ?: 3,
                            detail = detail,
                            session = sessionState.value,
                            onMatchesChanged = remember(sessionKey) { matchesReference(sessionKey) },
                            api = api,
                            scope = scope,
                            onReload = remember(scope, api, tournamentId, clubId, sessionKey) {
                                {
                                    matchesAction(scope, loadingState, errorState, api, tournamentId,
                                        clubId, detailState, classesState, participantsState,
                                        externalParticipantsState, matchesState, sessionState, sessionKey)
                                }
                            },
                            onError = remember { { message: String -> updateError(errorState, message) } },
                        )
                    }
                }
                // The placements pane gets only a change callback from placementsReference and no
                // data from the state holders.
                4 -> {
                    TournamentEditorPlacementsTab(
                        onPlacementsChanged = remember(sessionKey) { placementsReference(sessionKey) },
                    )
                }
                5 -> {
                    // When the session is not a custom elimination session, this branch draws only
                    // a 16 dp spacer. It then returns from the outer Column lambda, so the
                    // pairings pane never appears.
                    if (!isCustomEliminationSession) {
                        Spacer(Modifier.height(16.dp))
                        return@Column
                    }
                    Column(
                        Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(16.dp),
                    ) {
                        // The pairings pane works from the current classes, participants and
                        // external participants lists. Its onPairingsSaved callback comes from
                        // pairingsReference, and its onReload callback is routed through
                        // pairingsAction.
                        TournamentEditorPairingsTab(
                            tournamentId = tournamentId,
                            clubId = clubId,
                            classes = classesState.value,
                            participants = participantsState.value,
                            externalParticipants = externalParticipantsState.value,
                            onPairingsSaved = remember(sessionKey) { pairingsReference(sessionKey) },
                            api = api,
                            scope = scope,
                            onReload = remember(scope, api, tournamentId, clubId, sessionKey) {
                                {
                                    pairingsAction(scope, loadingState, errorState, api, tournamentId,
                                        clubId, detailState, classesState, participantsState,
                                        externalParticipantsState, matchesState, sessionState, sessionKey)
                                }
                            },
                            onError = remember { { message: String -> updateError(errorState, message) } },
                        )
                    }
                }
            }
        }
    }
}

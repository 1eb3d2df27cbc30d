/*
 * Builds a participation upsert body for one competition and member, sends it for the given club
 * and tournament, and returns the server's response.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.OfficialUpsertParticipationBody
import de.elronex.tt_tagebuch.shared.api.models.OfficialUpsertParticipationResponseDto

/**
 * Reads placementDraft when called and trims it; a blank draft becomes null, so "  3 " is sent as
 * "3".
 */
internal suspend fun upsertParticipationAction(
    dependencies: AppDependencies,
    clubId: Int,
    tournamentId: Int,
    cid: Int,
    mid: Int,
    wants: Boolean,
    registered: Boolean,
    participated: Boolean,
    placementDraft: MutableState<String>,
): OfficialUpsertParticipationResponseDto =
    dependencies.officialTournamentsApi.upsertParticipation(
        clubId,
        tournamentId,
        OfficialUpsertParticipationBody(
            competitionId = cid,
            memberId = mid,
            wantsToParticipate = wants,
            registered = registered,
            participated = participated,
            placement = placementDraft.value.trim().takeUnless { it.isBlank() },
        ),
    )

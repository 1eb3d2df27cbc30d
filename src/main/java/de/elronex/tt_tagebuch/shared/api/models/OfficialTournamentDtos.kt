/*
 * Shapes of the official tournament API: list rows, member participation grouped per tournament,
 * the upload reply, a parsed tender with its competitions, and the bodies for editing a title and
 * a member's state per competition. austragungsorte, meldeschluesse and entryFees stay raw
 * JsonElement values whose structure this code does not fix. A member's state in a competition is
 * three flags, wants, registered and participated, plus a free-text placement; missing flags read
 * false.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** One row of GET /api/official-tournaments/{clubId}; eventDate is free text with one or two dates. */
@Serializable
data class OfficialTournamentListRowDto(
    val id: Int,
    val title: String? = null,
    val eventDate: String? = null,
)

/**
 * One member's result in one competition; placement stays free text, not a number.
 */
@Serializable
data class OfficialParticipationEntryDto(
    val memberId: Int? = null,
    val memberName: String? = null,
    val competitionId: Int? = null,
    val competitionName: String? = null,
    val date: String? = null,
    val placement: String? = null,
)

/**
 * entries default to empty, so a tournament without entries still decodes.
 */
@Serializable
data class OfficialParticipationBucketDto(
    val tournamentId: Int? = null,
    val title: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val entries: List<OfficialParticipationEntryDto> = emptyList(),
)

/** The server may send the id as a number or a string; only a string-typed reply decodes here. */
@Serializable
data class OfficialTournamentUploadResultDto(
    val id: String = "",
)

/** Competition of a parsed tender; English and German keys are both read. */
@Serializable
data class OfficialParsedCompetitionDto(
    val id: Int,
    val ageClassCompetition: String? = null,
    val altersklasseWettbewerb: String? = null,
    val openTo: String? = null,
    val offenFuer: String? = null,
    val performanceClass: String? = null,
    val leistungsklasse: String? = null,
    val cutoffDate: String? = null,
    val stichtag: String? = null,
    val startTime: String? = null,
    val startzeit: String? = null,
    val registrationDeadlineDate: String? = null,
    val registrationDeadlineOnline: String? = null,
    val meldeschlussDatum: String? = null,
    val meldeschlussOnline: String? = null,
    val startgeld: String? = null,
    val entryFee: String? = null,
)

/**
 * competitions default to empty; the three raw JsonElement fields are left for the caller to
 * interpret.
 */
@Serializable
data class OfficialParsedDataDto(
    val termin: String? = null,
    val austragungsorte: JsonElement? = null,
    val meldeschluesse: JsonElement? = null,
    val entryFees: JsonElement? = null,
    val competitions: List<OfficialParsedCompetitionDto> = emptyList(),
)

/**
 * One state per pair of competitionId and memberId; both ids are required, the flags default to
 * false.
 */
@Serializable
data class OfficialCompetitionMemberStateDto(
    val competitionId: Int,
    val memberId: Int,
    val wants: Boolean = false,
    val registered: Boolean = false,
    val participated: Boolean = false,
    val placement: String? = null,
)

@Serializable
data class OfficialParsedTournamentEnvelopeDto(
    val parsedData: OfficialParsedDataDto? = null,
    val participation: List<OfficialCompetitionMemberStateDto> = emptyList(),
)

@Serializable
data class OfficialPatchTournamentBody(
    val title: String? = null,
)

/**
 * Carries the same state as OfficialCompetitionMemberStateDto, but the wants flag is sent under
 * the key wantsToParticipate.
 */
@Serializable
data class OfficialUpsertParticipationBody(
    val competitionId: Int,
    val memberId: Int,
    val wantsToParticipate: Boolean = false,
    val registered: Boolean = false,
    val participated: Boolean = false,
    val placement: String? = null,
)

@Serializable
data class OfficialUpsertParticipationResponseDto(
    val success: Boolean = false,
)

/**
 * action is a plain string, so its valid values are not checked on this side.
 */
@Serializable
data class OfficialParticipantStatusBody(
    val competitionId: Int,
    val memberId: Int,
    val action: String,
)

@Serializable
data class OfficialParticipantStatusValueDto(
    val wants: Boolean = false,
    val registered: Boolean = false,
    val participated: Boolean = false,
    val placement: String? = null,
)

/**
 * status is null when the reply leaves it out; success then still reads from its own key or
 * defaults to false.
 */
@Serializable
data class OfficialParticipantStatusResponseDto(
    val success: Boolean = false,
    val status: OfficialParticipantStatusValueDto? = null,
)

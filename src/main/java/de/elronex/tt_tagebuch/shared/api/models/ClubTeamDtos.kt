package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/** A season, e.g. `{id: 3, season: "2024/2025"}`. */
@Serializable
data class SeasonDto(
    val id: Int = 0,
    val season: String? = null,
)

/** The league a club team plays in (`league`). */
@Serializable
data class ClubTeamLeagueDto(
    val id: Int? = null,
    val name: String? = null,
)

/** A club team of one season. */
@Serializable
data class ClubTeamDto(
    val id: Int = 0,
    val name: String = "",
    val clubId: Int? = null,
    val leagueId: Int? = null,
    val seasonId: Int? = null,
    val league: ClubTeamLeagueDto? = null,
    val season: SeasonDto? = null,
    val teamGender: String? = null,
    val teamAgeGroup: String? = null,
    val plannedLeagueName: String? = null,
    val myTischtennisTeamId: String? = null,
)

/** A league the club can pick for its teams. */
@Serializable
data class ClubLeagueOptionDto(
    val id: Int = 0,
    val name: String = "",
)

@Serializable
data class ClubTeamCreateBody(
    val name: String,
    val leagueId: Int? = null,
    val seasonId: Int? = null,
    val teamGender: String? = null,
    val teamAgeGroup: String? = null,
    val plannedLeagueName: String? = null,
)

@Serializable
data class ClubTeamUpdateBody(
    val name: String,
    val leagueId: Int? = null,
    val seasonId: Int? = null,
    val teamGender: String? = null,
    val teamAgeGroup: String? = null,
    val plannedLeagueName: String? = null,
)

/** One lineup row of a team for one half ("first_half" / "second_half"). */
@Serializable
data class ClubTeamLineupRowDto(
    val memberId: Int = 0,
    val position: Int = 0,
    val lineupHalf: String? = null,
)

@Serializable
data class TeamLineupAssignmentItem(
    val memberId: Int,
    val position: Int,
)

@Serializable
data class TeamLineupUpdateBody(
    val assignments: List<TeamLineupAssignmentItem>,
    val lineupHalf: String,
)

/** An uploaded team document (code list / PIN list). */
@Serializable
data class TeamDocumentDto(
    val id: Int = 0,
    val clubTeamId: Int? = null,
    val documentType: String? = null,
    val mimeType: String? = null,
    val originalFileName: String? = null,
    val createdAt: String? = null,
)

/** Play interest of a member for a season half. */
@Serializable
data class MemberPlayInterestRowDto(
    val memberId: Int = 0,
    val seasonId: Int? = null,
    val lineupHalf: String? = null,
    val interested: Boolean = true,
)

@Serializable
data class MemberPlayInterestSetBody(
    val memberId: Int,
    val seasonId: Int,
    val lineupHalf: String?,
    val interested: Boolean,
)

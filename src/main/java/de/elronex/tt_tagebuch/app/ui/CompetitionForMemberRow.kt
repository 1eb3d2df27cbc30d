package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedCompetitionDto

/**
 * All text fields are non-null, and raw keeps the full parsed competition.
 */
data class CompetitionForMemberRow(
    val key: String,
    val name: String,
    val date: String,
    val time: String,
    val entryFee: String,
    val raw: OfficialParsedCompetitionDto,
)

/*
 * Pairs a parsed competition with its label, date, time and fee strings, plus a key.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedCompetitionDto

data class CompetitionForMemberRow(
    val key: String,
    val label: String,
    val date: String,
    val time: String,
    val fee: String,
    val competition: OfficialParsedCompetitionDto,
)

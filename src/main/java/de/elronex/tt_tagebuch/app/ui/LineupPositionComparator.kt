/*
 * Orders lineup rows by ascending position, using compareValues so lower positions sort first.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.ClubTeamLineupRowDto
import kotlin.comparisons.compareValues

internal class LineupPositionComparator : Comparator<ClubTeamLineupRowDto> {
    override fun compare(a: ClubTeamLineupRowDto, b: ClubTeamLineupRowDto): Int =
        compareValues(a.position, b.position)
}

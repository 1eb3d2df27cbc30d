/*
 * Sorts seasons in descending ID order.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.SeasonDto

/** Höchste Saison-ID zuerst. */
internal class SeasonIdDescendingComparator : Comparator<SeasonDto> {
    /**
     * The arguments are swapped to reverse the natural order: with IDs 3 and 5, the result is
     * positive, so 5 sorts first.
     */
    override fun compare(o1: SeasonDto, o2: SeasonDto): Int =
        compareValues(
            o2.id,
            o1.id,
        )
}

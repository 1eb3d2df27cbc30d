/*
 * Sorts league options by name, ignoring letter case.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.ClubLeagueOptionDto

import java.util.Locale

internal class ClubLeagueNameComparator : Comparator<ClubLeagueOptionDto> {
    /**
     * Lowercasing with Locale.ROOT keeps the order independent of the device language, so
     * "Kreisliga" follows "bezirksliga" instead of coming before it.
     */
    override fun compare(
        o1: ClubLeagueOptionDto,
        o2: ClubLeagueOptionDto,
    ): Int =
        compareValues(
            o1.name.lowercase(Locale.ROOT),
            o2.name.lowercase(Locale.ROOT),
        )
}

/*
 * Turns a per-team content-type function into an index-based one by looking up items[index].
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto

private class TeamManagementItemContentType(
    private val contentType: (ClubTeamDto) -> Any?,
    private val items: List<ClubTeamDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

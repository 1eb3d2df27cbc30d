/*
 * Turns a per-team key function into an index-based one; index must lie within items.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto

private class TeamManagementItemKey(
    private val key: (ClubTeamDto) -> Any,
    private val items: List<ClubTeamDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.models.Member

/**
 * UI-Zustand für die Mitgliederliste.
 *
 * @param lastLoadedClubId Verein, für den zuletzt geladen wurde.
 * @param fromOfflineCache true, wenn lokal gecachte Mitgliederdaten angezeigt werden.
 */
data class MembersState(
    val members: List<Member> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val lastLoadedClubId: Int? = null,
    val fromOfflineCache: Boolean = false,
)

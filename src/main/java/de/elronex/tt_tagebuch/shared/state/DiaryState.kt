/*
 * Immutable snapshot of diary dates and their load status, the club they were last loaded for, and
 * whether they came from the offline cache.
 */
package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.models.DiaryDate

data class DiaryState(
    val dates: List<DiaryDate> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val lastLoadedClubId: Int? = null,
    val fromOfflineCache: Boolean = false,
)

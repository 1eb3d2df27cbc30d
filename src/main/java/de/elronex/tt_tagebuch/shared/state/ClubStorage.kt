/*
 * Persists the selected club id; load and save both allow null.
 */
package de.elronex.tt_tagebuch.shared.state

interface ClubStorage {
    suspend fun loadCurrentClubId(): Int?
    suspend fun saveCurrentClubId(clubId: Int?)
}

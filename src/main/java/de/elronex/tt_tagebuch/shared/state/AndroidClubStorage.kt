/*
 * Persists the selected club id in encrypted shared preferences, doing reads and writes on the
 * Default dispatcher.
 */
package de.elronex.tt_tagebuch.shared.state

import android.content.Context

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AndroidClubStorage(context: Context) : ClubStorage {
    /**
     * Key names are encrypted with deterministic AES256-SIV so lookups by name still match; values
     * use AES256-GCM.
     */
    private val prefs = EncryptedSharedPreferences.create(
        context,
        PREFS_NAME,
        MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    override suspend fun loadCurrentClubId(): Int? = withContext(Dispatchers.Default) {
        // The id is stored as a string; a missing or non-numeric value yields null.
        prefs.getString(KEY_CURRENT_CLUB_ID, null)?.toIntOrNull()
    }

    override suspend fun saveCurrentClubId(clubId: Int?) = withContext(Dispatchers.Default) {
        prefs.edit().apply {
            // Null removes the entry, so a later load returns null instead of a stale id.
            if (clubId == null) {
                remove(KEY_CURRENT_CLUB_ID)
            } else {
                putString(KEY_CURRENT_CLUB_ID, clubId.toString())
            }
        }.apply()
    }

    private companion object {
        private const val PREFS_NAME = "tttagebuch_club"
        private const val KEY_CURRENT_CLUB_ID = "currentClubId"
    }
}

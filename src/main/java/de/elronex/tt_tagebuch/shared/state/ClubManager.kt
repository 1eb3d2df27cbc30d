/*
 * Keeps the user's club context: the club list, the selected club id and that club's permissions,
 * plus loading and error flags, all in one observable ClubState. Suspend methods call ClubsApi or
 * PermissionsApi, then replace the state with a copy. ClubStorage persists the selected id so
 * hydrate can restore it on a later start. A club becomes current only once its permissions load,
 * and when that load fails the stored id is cleared.
 */
package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.ClubsApi
import de.elronex.tt_tagebuch.shared.api.PermissionsApi
import de.elronex.tt_tagebuch.shared.api.models.Club
import de.elronex.tt_tagebuch.shared.api.models.UpdateClubSettingsBody
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ClubManager(
    private val clubStorage: ClubStorage,
    private val clubsApi: ClubsApi,
    private val permissionsApi: PermissionsApi
) {
    /**
     * Every update replaces the whole ClubState through copy, so fields not named in a copy keep
     * their previous values.
     */
    private val _state = MutableStateFlow(ClubState())
    val state: StateFlow<ClubState> = _state.asStateFlow()

    suspend fun hydrate() {
        // Best-effort: the stored club is only kept if its permissions can be loaded.
        val clubId = clubStorage.loadCurrentClubId()
        if (clubId == null) {
            // With no stored club, the state is reset to no selection, and no permissions request
            // is made.
            _state.value = _state.value.copy(currentClubId = null, currentPermissions = null, isLoading = false, error = null)
            return
        }

        // The id is published before permissions arrive, so observers see which club is loading.
        _state.value = _state.value.copy(currentClubId = clubId, isLoading = true, error = null)
        try {
            val perms = permissionsApi.getUserPermissions(clubId)
            // Re-saves the id that was just loaded, the same write selectClub does after a
            // successful check.
            clubStorage.saveCurrentClubId(clubId)
            _state.value = _state.value.copy(
                currentClubId = clubId,
                currentPermissions = perms,
                isLoading = false,
                error = null
            )
        } catch (e: Throwable) {
            // Rethrowing cancellation lets the coroutine stop instead of turning it into a
            // user-facing error.
            if (e is CancellationException) throw e
            _state.value = _state.value.copy(
                currentClubId = null,
                currentPermissions = null,
                isLoading = false,
                error = e.toUserMessage("Keine Berechtigung oder Fehler beim Laden der Permissions")
            )
            // Clear persisted value if it was invalid.
            clubStorage.saveCurrentClubId(null)
        }
    }

    suspend fun loadClubs() {
        _state.value = _state.value.copy(isLoading = true, error = null)
        try {
            val clubs = clubsApi.listClubs()
            // error is not touched here; it was already cleared before the request.
            _state.value = _state.value.copy(clubs = clubs, isLoading = false)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            _state.value = _state.value.copy(
                isLoading = false,
                error = e.toUserMessage("Fehler beim Laden der Clubs")
            )
        }
    }

    suspend fun createClub(name: String) {
        val trimmed = name.trim()
        // Whitespace-only input, such as "  ", trims to "" and returns without a request or state
        // change.
        if (trimmed.isEmpty()) return
        _state.value = _state.value.copy(isLoading = true, error = null)
        try {
            val created = clubsApi.createClub(trimmed)
            // loadClubs and selectClub catch their own failures, so a failed list refresh still
            // lets the new club be selected. The catch below mainly handles a failed createClub
            // call.
            loadClubs()
            selectClub(created.id)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            _state.value = _state.value.copy(
                isLoading = false,
                error = e.toUserMessage("Verein konnte nicht erstellt werden")
            )
        }
    }

    /**
     * Leaves state untouched; exceptions reach the caller.
     */
    suspend fun fetchClubDetail(clubId: Int): Club = clubsApi.getClub(clubId)

    /**
     * Like fetchClubDetail, this does not refresh clubs or state, and failures propagate to the
     * caller.
     */
    suspend fun updateClubSettings(clubId: Int, body: UpdateClubSettingsBody) {
        clubsApi.updateClubSettings(clubId, body)
    }

    suspend fun selectClub(clubId: Int) {
        _state.value = _state.value.copy(isLoading = true, error = null)
        try {
            val perms = permissionsApi.getUserPermissions(clubId)
            clubStorage.saveCurrentClubId(clubId)
            _state.value = _state.value.copy(
                currentClubId = clubId,
                currentPermissions = perms,
                isLoading = false
            )
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            _state.value = _state.value.copy(
                currentClubId = null,
                currentPermissions = null,
                isLoading = false,
                error = e.toUserMessage("Keine Berechtigung oder Fehler beim Laden der Permissions")
            )
            // Clear persisted value if it was invalid.
            clubStorage.saveCurrentClubId(null)
        }
    }

    suspend fun requestAccess(clubId: Int) {
        _state.value = _state.value.copy(isLoading = true, error = null)
        try {
            clubsApi.requestAccess(clubId)
            // Only clears loading; the club list and selection stay as they were.
            _state.value = _state.value.copy(isLoading = false)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            _state.value = _state.value.copy(
                isLoading = false,
                error = e.toUserMessage("Access request fehlgeschlagen")
            )
        }
    }

    suspend fun clearSelection() {
        clubStorage.saveCurrentClubId(null)
        // isLoading and error are left unchanged.
        _state.value = _state.value.copy(currentClubId = null, currentPermissions = null)
    }
}

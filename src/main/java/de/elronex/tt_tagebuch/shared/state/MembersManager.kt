/*
 * Loads a club's member list into an observable state and otherwise forwards member,
 * training-group, training-time, activity and note requests to the matching API clients. Only
 * loadMembers and clear write the shared state. Every other method returns the API result directly
 * and leaves the state untouched. During a load, optional training statistics are merged into each
 * member and the list is sorted by last and first name. If the same club's earlier list exists
 * when a reload fails, that list is kept instead of showing an error.
 */
package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.MemberActivitiesApi
import de.elronex.tt_tagebuch.shared.api.MembersApi
import de.elronex.tt_tagebuch.shared.api.TrainingGroupsApi
import de.elronex.tt_tagebuch.shared.api.TrainingStatsApi
import de.elronex.tt_tagebuch.shared.api.TrainingTimesApi
import de.elronex.tt_tagebuch.shared.api.models.CreateTrainingTimeBody
import de.elronex.tt_tagebuch.shared.api.models.DiaryMemberNoteDto
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.MemberActivityStatDto
import de.elronex.tt_tagebuch.shared.api.models.MemberLastParticipationDto
import de.elronex.tt_tagebuch.shared.api.models.MemberQuickMutationResponse
import de.elronex.tt_tagebuch.shared.api.models.MemberSetBody
import de.elronex.tt_tagebuch.shared.api.models.MemberTransferRunBody
import de.elronex.tt_tagebuch.shared.api.models.TrainingGroupDto
import de.elronex.tt_tagebuch.shared.api.models.TrainingStatsMember
import de.elronex.tt_tagebuch.shared.api.models.TrainingTimeDto
import de.elronex.tt_tagebuch.shared.api.models.UpdateTrainingTimeBody

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.JsonObject

/**
 * Holds the five API clients it delegates to. The only mutable data is the member state below.
 */
class MembersManager(
    private val membersApi: MembersApi,
    private val trainingGroupsApi: TrainingGroupsApi,
    private val memberActivitiesApi: MemberActivitiesApi,
    private val trainingTimesApi: TrainingTimesApi,
    private val trainingStatsApi: TrainingStatsApi
) {
    /**
     * Written only by loadMembers and clear. Observers read it through the read-only state flow.
     */
    private val _state = MutableStateFlow(MembersState())
    val state: StateFlow<MembersState> = _state.asStateFlow()

    /**
     * Publishes a loading state, fetches members and optional stats, and then replaces the whole
     * state on success. On failure it either shows an error or keeps older data, depending on what
     * was already loaded for this club.
     */
    suspend fun loadMembers(clubId: Int) {
        val current = _state.value
        // False both when no club was loaded yet (null) and when a different club was loaded.
        val sameClub = current.lastLoadedClubId?.let { it == clubId } ?: false
        // Beim Wechsel des Vereins werden die bisher geladenen Mitglieder verworfen.
        val base = if (!sameClub && current.lastLoadedClubId != null) {
            current.copy(
                members = emptyList(),
                error = null,
                lastLoadedClubId = null,
                fromOfflineCache = false
            )
        } else {
            // Same club or first load: current members stay visible while the reload runs.
            current
        }
        // Written before any network call, so observers see isLoading with the previous error
        // cleared.
        _state.value = base.copy(
            isLoading = true,
            error = null
        )

        runCatching {
            var loaded = membersApi.listMembers(clubId)

            // Die Trainingsstatistik ist optional: schlägt ihr Abruf fehl, bleibt die Mitgliederliste unverändert.
            val statsResult = runCatching { trainingStatsApi.getStats(clubId) }
            // Statistics are merged only on success. The members from listMembers keep whatever
            // training fields they arrived with if the stats call fails.
            if (statsResult.isSuccess) {
                val members = statsResult.getOrThrow().members
                loaded = mergeTrainingStatsIntoMembers(loaded, members)
            }

            // Case-insensitive order by last name, then first name; for example "becker, Anna"
            // sorts before "Becker, Jan" and "Braun, Eva".
            loaded = loaded.sortedWith(compareBy({ it.lastName.lowercase() }, { it.firstName.lowercase() }))
            loaded
        }.onSuccess { members ->
            _state.value = MembersState(
                members = members,
                isLoading = false,
                error = null,
                lastLoadedClubId = clubId,
                fromOfflineCache = false
            )
        }.onFailure { error ->
            val hasUsableMembers = base.lastLoadedClubId?.equals(clubId) == true && base.members.isNotEmpty()
            // Usable only if base still belongs to this club and has members. After a club switch
            // from 5 to 7, base.lastLoadedClubId is null, so a failure shows the error message.
            if (!hasUsableMembers) {
                _state.value = base.copy(
                    isLoading = false,
                    error = error.toUserMessage("Mitglieder konnten nicht geladen werden"),
                    fromOfflineCache = false
                )
            } else {
                // Example: club 5 was loaded with 20 members and the reload fails; the 20 stay, no
                // error is shown and fromOfflineCache marks them as stale.
                _state.value = base.copy(
                    isLoading = false,
                    error = null,
                    fromOfflineCache = true
                )
            }
        }
    }

    /**
     * This and the following pass-through calls do not refresh state. A caller wanting updated
     * members must call loadMembers again.
     */
    suspend fun updateRatingsFromMyTischtennis(clubId: Int) {
        membersApi.updateRatingsFromMyTischtennis(clubId)
    }

    suspend fun quickUpdateTestMembership(clubId: Int, memberId: Int): MemberQuickMutationResponse {
        return membersApi.quickUpdateTestMembership(clubId, memberId)
    }

    suspend fun quickUpdateMemberFormHandedOver(clubId: Int, memberId: Int): MemberQuickMutationResponse {
        return membersApi.quickUpdateMemberFormHandedOver(clubId, memberId)
    }

    suspend fun quickDeactivateMember(clubId: Int, memberId: Int): MemberQuickMutationResponse {
        return membersApi.quickDeactivateMember(clubId, memberId)
    }

    suspend fun requestClickTtRegistration(clubId: Int, memberId: Int): MemberQuickMutationResponse {
        return membersApi.requestClickTtRegistration(clubId, memberId)
    }

    suspend fun listMemberNotes(clubId: Int, memberId: Int): List<DiaryMemberNoteDto> {
        return membersApi.listMemberNotes(clubId, memberId)
    }

    suspend fun addMemberNote(clubId: Int, memberId: Int, content: String): List<DiaryMemberNoteDto> {
        return membersApi.addMemberNote(clubId, memberId, content)
    }

    suspend fun deleteMemberNote(clubId: Int, noteId: Int): List<DiaryMemberNoteDto> {
        return membersApi.deleteMemberNote(clubId, noteId)
    }

    suspend fun transferMembers(clubId: Int, body: MemberTransferRunBody): JsonObject {
        return membersApi.transferMembers(clubId, body)
    }

    suspend fun saveMember(clubId: Int, body: MemberSetBody) {
        membersApi.setMember(clubId, body)
    }

    suspend fun uploadMemberPortrait(
        clubId: Int,
        memberId: Int,
        imageBytes: ByteArray,
        makePrimary: Boolean = true
    ) {
        membersApi.uploadMemberImage(clubId, memberId, imageBytes, makePrimary)
    }

    suspend fun listTrainingGroups(clubId: Int): List<TrainingGroupDto> {
        return trainingGroupsApi.listGroups(clubId)
    }

    /**
     * Passes the negation of activeOnly to listMembers and sorts like loadMembers, but returns the
     * list without touching the state.
     */
    suspend fun listMembersForClub(clubId: Int, activeOnly: Boolean = true): List<Member> {
        return membersApi.listMembers(clubId, !activeOnly)
            .sortedWith(compareBy({ it.lastName.lowercase() }, { it.firstName.lowercase() }))
    }

    suspend fun createClubTrainingGroup(clubId: Int, name: String): TrainingGroupDto {
        return trainingGroupsApi.createGroup(clubId, name)
    }

    suspend fun updateClubTrainingGroup(
        clubId: Int,
        groupId: Int,
        name: String,
        sortOrder: Int?
    ): TrainingGroupDto {
        return trainingGroupsApi.updateGroup(clubId, groupId, name, sortOrder)
    }

    suspend fun deleteClubTrainingGroup(clubId: Int, groupId: Int) {
        trainingGroupsApi.deleteGroup(clubId, groupId)
    }

    suspend fun listMemberTrainingGroups(clubId: Int, memberId: Int): List<TrainingGroupDto> {
        return trainingGroupsApi.listMemberGroups(clubId, memberId)
    }

    suspend fun addMemberToTrainingGroup(clubId: Int, groupId: Int, memberId: Int) {
        trainingGroupsApi.addMemberToGroup(clubId, groupId, memberId)
    }

    suspend fun removeMemberFromTrainingGroup(clubId: Int, groupId: Int, memberId: Int) {
        trainingGroupsApi.removeMemberFromGroup(clubId, groupId, memberId)
    }

    suspend fun createClubTrainingTime(clubId: Int, body: CreateTrainingTimeBody): TrainingTimeDto {
        return trainingTimesApi.createTime(clubId, body)
    }

    suspend fun updateClubTrainingTime(
        clubId: Int,
        timeId: Int,
        body: UpdateTrainingTimeBody
    ): TrainingTimeDto {
        return trainingTimesApi.updateTime(clubId, timeId, body)
    }

    suspend fun deleteClubTrainingTime(clubId: Int, timeId: Int) {
        trainingTimesApi.deleteTime(clubId, timeId)
    }

    /**
     * Defaults to the period string "year" when the caller gives none.
     */
    suspend fun memberActivityStats(
        clubId: Int,
        memberId: Int,
        period: String = "year"
    ): List<MemberActivityStatDto> {
        return memberActivitiesApi.listActivityStats(clubId, memberId, period)
    }

    /**
     * Defaults to 12 entries when no limit is given.
     */
    suspend fun memberLastParticipations(
        clubId: Int,
        memberId: Int,
        limit: Int = 12
    ): List<MemberLastParticipationDto> {
        return memberActivitiesApi.listLastParticipations(clubId, memberId, limit)
    }

    suspend fun trainingScheduleGroups(clubId: Int): List<TrainingGroupDto> {
        return trainingTimesApi.listGroupsWithTimes(clubId)
    }

    /**
     * Resets to a fresh MembersState, so the next loadMembers starts without a known club and
     * discards nothing further.
     */
    fun clear() {
        _state.value = MembersState()
    }
}

/**
 * Mischt Trainings-Zeilen in die Kader-Liste.
 *
 * Ohne passende Statistikzeile wird die Trainingsanbindung zurückgesetzt.
 */
internal fun mergeTrainingStatsIntoMembers(
    members: List<Member>,
    stats: List<TrainingStatsMember>,
): List<Member> {
    // associateBy keeps the last entry for a repeated id, so duplicate stats rows for one member
    // resolve to the final one.
    val statsById = stats.associateBy { it.id }
    return members.map { member ->
        val stat = statsById[member.id]
        // A member absent from the stats, say id 42 when stats cover only 10 and 11, gets zero
        // participations, no last training, no groups and notInTraining false.
        if (stat == null) {
            member.copy(
                lastTraining = null,
                trainingParticipations = 0,
                notInTraining = false,
                missedTrainingWeeks = 0,
                trainingGroups = emptyList(),
            )
        } else {
            // Training fields are taken from the stats row as a whole; all other member fields are
            // kept from the member list.
            member.copy(
                lastTraining = stat.lastTraining,
                trainingParticipations = stat.participationTotal,
                notInTraining = stat.notInTraining,
                missedTrainingWeeks = stat.missedTrainingWeeks,
                trainingGroups = stat.trainingGroups,
            )
        }
    }
}

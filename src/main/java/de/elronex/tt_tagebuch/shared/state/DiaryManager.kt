/*
 * Coordinates a club's training diary for the UI by wrapping eight API clients behind one object.
 * Most methods are thin suspend pass-throughs that return the server's result directly and never
 * touch the shared state. Only the date-list operations publish through the StateFlow: they set
 * isLoading, call the API, then refresh the list through loadDates, or store a user-facing error
 * message on failure. loadDates tracks which club the list belongs to and keeps that club's last
 * list as an offline fallback. Every state-writing method rethrows CancellationException before
 * handling any other failure.
 */
package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.AccidentApi
import de.elronex.tt_tagebuch.shared.api.DiaryApi
import de.elronex.tt_tagebuch.shared.api.DiaryMemberActivitiesApi
import de.elronex.tt_tagebuch.shared.api.DiaryMemberApi
import de.elronex.tt_tagebuch.shared.api.GroupApi
import de.elronex.tt_tagebuch.shared.api.MemberGroupPhotosApi
import de.elronex.tt_tagebuch.shared.api.ParticipantsApi
import de.elronex.tt_tagebuch.shared.api.PredefinedActivitiesApi
import de.elronex.tt_tagebuch.shared.api.models.AccidentReportDto
import de.elronex.tt_tagebuch.shared.api.models.AddDiaryMemberNoteBody
import de.elronex.tt_tagebuch.shared.api.models.AddDiaryPlanGroupActivityRequest
import de.elronex.tt_tagebuch.shared.api.models.CreateAccidentBody
import de.elronex.tt_tagebuch.shared.api.models.CreateDiaryPlanActivityRequest
import de.elronex.tt_tagebuch.shared.api.models.CreateTrainingGroupBody
import de.elronex.tt_tagebuch.shared.api.models.DeleteTrainingGroupBody
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import de.elronex.tt_tagebuch.shared.api.models.DiaryFreeformActivity
import de.elronex.tt_tagebuch.shared.api.models.DiaryMemberActivityLink
import de.elronex.tt_tagebuch.shared.api.models.DiaryMemberNoteDto
import de.elronex.tt_tagebuch.shared.api.models.DiaryMemberTagLinkDto
import de.elronex.tt_tagebuch.shared.api.models.DiaryMemberTagMutationBody
import de.elronex.tt_tagebuch.shared.api.models.DiaryPlanGroup
import de.elronex.tt_tagebuch.shared.api.models.DiaryTag
import de.elronex.tt_tagebuch.shared.api.models.DiaryTrainingParticipant
import de.elronex.tt_tagebuch.shared.api.models.MemberGroupPhotoDto
import de.elronex.tt_tagebuch.shared.api.models.PredefinedActivityDto
import de.elronex.tt_tagebuch.shared.api.models.PredefinedActivityUpsertBody
import de.elronex.tt_tagebuch.shared.api.models.UpdateDiaryPlanActivityRequest
import de.elronex.tt_tagebuch.shared.api.models.UpdateNestedPlanGroupActivityRequest
import de.elronex.tt_tagebuch.shared.api.models.UpdateTrainingGroupBody
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds one API client per backend area; each client is only read, never reassigned.
 */
class DiaryManager(
    private val diaryApi: DiaryApi,
    private val participantsApi: ParticipantsApi,
    private val groupApi: GroupApi,
    private val diaryMemberActivitiesApi: DiaryMemberActivitiesApi,
    private val diaryMemberApi: DiaryMemberApi,
    private val predefinedActivitiesApi: PredefinedActivitiesApi,
    private val accidentApi: AccidentApi,
    private val memberGroupPhotosApi: MemberGroupPhotosApi
) {
    /**
     * Single source of truth for the date list; every write copies the current value, so fields a
     * write does not name keep their previous values.
     */
    private val _state: MutableStateFlow<DiaryState> = MutableStateFlow(DiaryState())
    /**
     * Read-only view for observers; only methods of this class can change it.
     */
    val state: StateFlow<DiaryState> = _state.asStateFlow()

    /** Liefert alle DiaryDates eines Vereins. */
    suspend fun listDates(clubId: Int): List<DiaryDate> {
        // Returns the list without storing it, so dates, isLoading and lastLoadedClubId stay
        // unchanged; use loadDates to update the published state.
        return diaryApi.listDates(clubId)
    }

    /** Alle Tagesplan-Aktivitäten zu einem Tagebuchdatum. */
    suspend fun fetchDateActivities(clubId: Int, diaryDateId: Int): List<DiaryDateActivityItem> =
        diaryApi.listDateActivities(clubId, diaryDateId)

    /**
     * Keyed only by the diary date id; no club id is sent.
     */
    suspend fun listFreeformActivities(diaryDateId: Int): List<DiaryFreeformActivity> =
        diaryApi.listFreeformActivities(diaryDateId)

    /**
     * The description is sent untrimmed, unlike the member note and accident texts below.
     */
    suspend fun addFreeformActivity(diaryDateId: Int, description: String): DiaryFreeformActivity =
        diaryApi.addFreeformActivity(diaryDateId, description)

    /** Liefert die Mitglieder-/Anwesenheits-Verknüpfungen einer Tagesplan-/Gruppenaktivität. */
    suspend fun listMemberActivityLinks(clubId: Int, planOrGroupActivityId: Int): List<DiaryMemberActivityLink> =
        diaryMemberActivitiesApi.list(clubId, planOrGroupActivityId)

    /**
     * Fügt Teilnehmer zu einer geplanten Aktivität hinzu.
     *
     * @param participantRowIds Zeilen-IDs der Teilnehmer, nicht `member_id`
     * (siehe [DiaryTrainingParticipant.id]).
     */
    suspend fun addParticipantsToMemberActivity(
        clubId: Int,
        planOrGroupActivityId: Int,
        participantRowIds: List<Int>
    ) {
        // The ids go to the API unchanged; ensureParticipantRowId turns a member id into the
        // required row id.
        diaryMemberActivitiesApi.add(clubId, planOrGroupActivityId, participantRowIds)
    }

    suspend fun removeParticipantFromMemberActivity(
        clubId: Int,
        planOrGroupActivityId: Int,
        participantRowId: Int
    ) {
        // Also expects a participant row id, matching the ids passed to
        // addParticipantsToMemberActivity.
        diaryMemberActivitiesApi.remove(clubId, planOrGroupActivityId, participantRowId)
    }

    suspend fun listAllDiaryTags(): List<DiaryTag> = diaryApi.listTags()

    suspend fun listMemberNotes(clubId: Int, diaryDateId: Int, memberId: Int): List<DiaryMemberNoteDto> =
        diaryMemberApi.listNotes(clubId, diaryDateId, memberId)

    /**
     * The note text is trimmed before sending; the returned list comes straight from the API and
     * is not stored in state.
     */
    suspend fun addMemberNote(clubId: Int, diaryDateId: Int, memberId: Int, content: String): List<DiaryMemberNoteDto> =
        diaryMemberApi.addNote(
            clubId,
            AddDiaryMemberNoteBody(
                memberId = memberId,
                diaryDateId = diaryDateId,
                note = content.trim()
            )
        )

    /**
     * The API takes noteId before diaryDateId and memberId, so the argument order differs from
     * this method's parameters.
     */
    suspend fun deleteMemberNote(
        clubId: Int,
        diaryDateId: Int,
        memberId: Int,
        noteId: Int
    ): List<DiaryMemberNoteDto> = diaryMemberApi.deleteNote(clubId, noteId, diaryDateId, memberId)

    suspend fun listMemberTags(clubId: Int, diaryDateId: Int, memberId: Int): List<DiaryMemberTagLinkDto> =
        diaryMemberApi.listTags(clubId, diaryDateId, memberId)

    /**
     * Adding and removing use the same body shape; only the called endpoint differs.
     */
    suspend fun addMemberTag(clubId: Int, diaryDateId: Int, memberId: Int, tagId: Int): List<DiaryMemberTagLinkDto> =
        diaryMemberApi.addTag(
            clubId,
            DiaryMemberTagMutationBody(diaryDateId = diaryDateId, memberId = memberId, tagId = tagId)
        )

    suspend fun removeMemberTag(clubId: Int, diaryDateId: Int, memberId: Int, tagId: Int): List<DiaryMemberTagLinkDto> =
        diaryMemberApi.removeTag(
            clubId,
            DiaryMemberTagMutationBody(diaryDateId = diaryDateId, memberId = memberId, tagId = tagId)
        )

    /** Legt einen Tagebuch-Tag an und verknüpft ihn mit dem Mitglied/Tagebucheintrag. */
    suspend fun createMemberTagAndLink(
        clubId: Int,
        diaryDateId: Int,
        memberId: Int,
        name: String
    ): List<DiaryMemberTagLinkDto> {
        // The tag is created first and its server id is then used for the link; if addTag throws,
        // the created tag remains without a link to this member.
        val created = diaryApi.createTag(name.trim())
        return diaryMemberApi.addTag(
            clubId,
            DiaryMemberTagMutationBody(diaryDateId = diaryDateId, memberId = memberId, tagId = created.id)
        )
    }

    /**
     * Without an explicit limit, at most 20 results are requested.
     */
    suspend fun searchPredefinedActivities(query: String, limit: Int = 20): List<PredefinedActivityDto> =
        predefinedActivitiesApi.search(query, limit)

    /**
     * A null scope is forwarded as null; how the server treats it is decided by the API.
     */
    suspend fun listPredefinedActivities(scope: String? = null): List<PredefinedActivityDto> =
        predefinedActivitiesApi.list(scope)

    suspend fun getPredefinedActivity(id: Int): PredefinedActivityDto = predefinedActivitiesApi.getById(id)

    suspend fun createPredefinedActivity(body: PredefinedActivityUpsertBody): PredefinedActivityDto =
        predefinedActivitiesApi.create(body)

    suspend fun updatePredefinedActivity(id: Int, body: PredefinedActivityUpsertBody): PredefinedActivityDto =
        predefinedActivitiesApi.update(id, body)

    suspend fun listAccidents(clubId: Int, diaryDateId: Int): List<AccidentReportDto> =
        accidentApi.list(clubId, diaryDateId)

    /**
     * The description is trimmed; whatever create returns is discarded.
     */
    suspend fun addAccident(clubId: Int, diaryDateId: Int, memberId: Int, description: String) {
        accidentApi.create(
            CreateAccidentBody(
                clubId = clubId,
                memberId = memberId,
                diaryDateId = diaryDateId,
                description = description.trim()
            )
        )
    }

    suspend fun listMemberGroupPhotos(clubId: Int): List<MemberGroupPhotoDto> =
        memberGroupPhotosApi.list(clubId)

    /**
     * The image bytes, title and description are forwarded unchanged.
     */
    suspend fun uploadMemberGroupPhoto(clubId: Int, imageBytes: ByteArray, title: String, description: String) {
        memberGroupPhotosApi.upload(clubId, imageBytes, title, description)
    }

    suspend fun deleteMemberGroupPhoto(clubId: Int, photoId: Int) {
        memberGroupPhotosApi.delete(clubId, photoId)
    }

    /**
     * Liefert die **Zeilen-ID** eines Mitglieds für ein Tagebuchdatum.
     * Legt einen Teilnehmer an, falls noch keiner existiert.
     */
    suspend fun ensureParticipantRowId(diaryDateId: Int, memberId: Int): Int {
        // Makes two round trips when no row exists. For example, if member 7 already has row 42 on
        // this date, 42 is returned; otherwise participantsApi.add creates a row and its id is
        // returned.
        val participants = participantsApi.listForDate(diaryDateId)
        // The first participant whose memberId matches wins.
        participants.find { it.memberId == memberId }?.let { return it.id }
        return participantsApi.add(diaryDateId, memberId).id
    }

    suspend fun createPlanActivity(clubId: Int, body: CreateDiaryPlanActivityRequest) {
        diaryApi.createDateActivity(clubId, body)
    }

    suspend fun addPlanGroupActivity(body: AddDiaryPlanGroupActivityRequest) {
        diaryApi.addDateGroupActivity(body)
    }

    suspend fun updatePlanActivity(clubId: Int, activityId: Int, body: UpdateDiaryPlanActivityRequest) {
        diaryApi.updateDateActivity(clubId, activityId, body)
    }

    /**
     * orderId is forwarded as given; positions of other activities are not adjusted here.
     */
    suspend fun updatePlanActivityOrder(clubId: Int, activityId: Int, orderId: Int) {
        diaryApi.updateDateActivityOrder(clubId, activityId, orderId)
    }

    suspend fun deletePlanActivity(clubId: Int, activityId: Int) {
        diaryApi.deleteDateActivity(clubId, activityId)
    }

    suspend fun updatePlanNestedGroupActivity(
        clubId: Int,
        groupActivityId: Int,
        body: UpdateNestedPlanGroupActivityRequest
    ) {
        diaryApi.updateNestedGroupActivity(clubId, groupActivityId, body)
    }

    suspend fun deletePlanNestedGroupActivity(clubId: Int, groupActivityId: Int) {
        diaryApi.deleteNestedGroupActivity(clubId, groupActivityId)
    }

    suspend fun listTrainingGroups(clubId: Int, diaryDateId: Int): List<DiaryPlanGroup> =
        groupApi.listForDiaryDate(clubId, diaryDateId)

    /**
     * A null lead is forwarded as null.
     */
    suspend fun createTrainingGroup(clubId: Int, diaryDateId: Int, name: String, lead: String?) {
        groupApi.create(CreateTrainingGroupBody(clubId, diaryDateId, name, lead))
    }

    suspend fun updateTrainingGroup(groupId: Int, clubId: Int, diaryDateId: Int, name: String, lead: String?) {
        groupApi.update(groupId, UpdateTrainingGroupBody(clubId, diaryDateId, name, lead))
    }

    suspend fun deleteTrainingGroup(groupId: Int, clubId: Int, diaryDateId: Int) {
        groupApi.delete(groupId, DeleteTrainingGroupBody(clubId, diaryDateId))
    }

    suspend fun listTrainingParticipants(diaryDateId: Int): List<DiaryTrainingParticipant> =
        participantsApi.listForDate(diaryDateId)

    suspend fun addTrainingParticipant(diaryDateId: Int, memberId: Int) {
        participantsApi.add(diaryDateId, memberId)
    }

    /**
     * Unlike the member-activity methods, this removes by memberId rather than by row id.
     */
    suspend fun removeTrainingParticipant(diaryDateId: Int, memberId: Int) {
        participantsApi.remove(diaryDateId, memberId)
    }

    suspend fun setTrainingParticipantAttendanceStatus(diaryDateId: Int, memberId: Int, attendanceStatus: String) {
        participantsApi.updateAttendanceStatus(diaryDateId, memberId, attendanceStatus)
    }

    /**
     * A null groupId is forwarded, which is how a participant is sent without a group.
     */
    suspend fun setTrainingParticipantGroup(diaryDateId: Int, memberId: Int, groupId: Int?) {
        participantsApi.updateParticipantGroup(diaryDateId, memberId, groupId)
    }
    /**
     * Only the error is reset; dates, isLoading and fromOfflineCache stay as they are.
     */
    fun clearError() {
        _state.value = _state.value.copy(error = null)
    }

    suspend fun loadDates(clubId: Int) {
        // All later writes in this call derive from this snapshot (via baseState), not from
        // whatever the state holds when the request returns.
        val previous = _state.value
        // Bei einem anderen Verein die bisherigen Daten verwerfen
        val baseState =
            if (previous.lastLoadedClubId != null && previous.lastLoadedClubId != clubId) {
                previous.copy(dates = emptyList(), lastLoadedClubId = null, fromOfflineCache = false, error = null)
            } else {
                previous
            }

        // Keeps the old dates visible during the request; only isLoading and error change.
        _state.value = baseState.copy(isLoading = true, error = null)
        try {
            // While this call suspends, observers see the baseState dates with isLoading = true.
            val list = diaryApi.listDates(clubId)
            // fromOfflineCache is false again because this list came straight from the server.
            _state.value = baseState.copy(isLoading = false, dates = list, error = null, lastLoadedClubId = clubId, fromOfflineCache = false)
        } catch (e: Throwable) {
            // Cancellation must propagate so the coroutine stops instead of being recorded as a
            // load error.
            if (e is CancellationException) throw e
            // Vorhandene Daten desselben Vereins als zwischengespeichert weiter anzeigen
            val canFallback = baseState.lastLoadedClubId == clubId && baseState.dates.isNotEmpty()
            if (canFallback) {
                // The failure is hidden here: error stays null and only fromOfflineCache = true tells the UI
                // the list may be stale.
                _state.value = baseState.copy(isLoading = false, error = null, fromOfflineCache = true)
            } else {
                // Here dates stay as in baseState, which is empty after a club switch; error holds
                // the text from toUserMessage with the given default.
                _state.value = baseState.copy(isLoading = false, error = e.toUserMessage("Fehler beim Laden des Tagebuchs"), fromOfflineCache = false)
            }
        }
    }

    /**
     * Legt einen neuen Tagebucheintrag an und lädt die Liste neu.
     * @return Die ID des neuen DiaryDate bei Erfolg, null bei Fehler
     */
    suspend fun createDate(
        clubId: Int,
        date: String,
        trainingStart: String,
        trainingEnd: String,
        excludeFromBilling: Boolean = false
    ): Int? {
        // On success isLoading is reset by loadDates; only this method's own catch resets it on
        // failure.
        _state.value = _state.value.copy(isLoading = true, error = null)
        try {
            val created = diaryApi.createDate(clubId, date, trainingStart, trainingEnd, excludeFromBilling)
            // loadDates catches every non-cancellation error into state, so the new id is returned
            // even if the reload fails or falls back to cached data.
            loadDates(clubId) // Aktualisiere die Liste
            return created.id // Gib die neue Tagebuchdatum-ID zurück
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            // Copies the current state rather than a snapshot, so dates from before the call
            // remain visible.
            _state.value = _state.value.copy(
                isLoading = false,
                error = e.toUserMessage("Eintrag konnte nicht erstellt werden")
            )
            return null
        }
    }

    /**
     * A null excludeFromBilling is forwarded as null, unlike createDate, where it defaults to
     * false.
     */
    suspend fun updateTimes(
        clubId: Int,
        dateId: Int,
        trainingStart: String,
        trainingEnd: String,
        excludeFromBilling: Boolean? = null
    ) {
        _state.value = _state.value.copy(isLoading = true, error = null)
        try {
            // Only a failure of this update reaches the catch below; reload failures are handled
            // inside loadDates.
            diaryApi.updateTimes(clubId, dateId, trainingStart, trainingEnd, excludeFromBilling)
            loadDates(clubId)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            _state.value = _state.value.copy(isLoading = false, error = e.toUserMessage("Zeiten konnten nicht gespeichert werden"))
        }
    }

    suspend fun deleteDate(clubId: Int, dateId: Int) {
        _state.value = _state.value.copy(isLoading = true, error = null)
        try {
            diaryApi.deleteDate(clubId, dateId)
            loadDates(clubId)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            _state.value = _state.value.copy(isLoading = false, error = e.toUserMessage("Eintrag konnte nicht gelöscht werden"))
        }
    }

    /**
     * clubId is only used for the reload; the note is attached by diaryDateId alone and its
     * content is sent untrimmed.
     */
    suspend fun addNote(clubId: Int, diaryDateId: Int, content: String) {
        _state.value = _state.value.copy(isLoading = true, error = null)
        try {
            diaryApi.addNote(diaryDateId, content)
            loadDates(clubId)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            _state.value = _state.value.copy(isLoading = false, error = e.toUserMessage("Notiz konnte nicht gespeichert werden"))
        }
    }

    /**
     * The note is deleted by its id alone; clubId is only used to reload the list.
     */
    suspend fun deleteNote(clubId: Int, noteId: Int) {
        _state.value = _state.value.copy(isLoading = true, error = null)
        try {
            diaryApi.deleteNote(noteId)
            loadDates(clubId)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            _state.value = _state.value.copy(isLoading = false, error = e.toUserMessage("Notiz konnte nicht gelöscht werden"))
        }
    }

    /**
     * Unlike createMemberTagAndLink, the name is not trimmed here.
     */
    suspend fun createAndLinkTag(clubId: Int, diaryDateId: Int, name: String) {
        _state.value = _state.value.copy(isLoading = true, error = null)
        try {
            // If linkTag then fails, the tag created here remains and the error message is set,
            // but the list is not reloaded.
            val created = diaryApi.createTag(name)
            diaryApi.linkTag(clubId, diaryDateId, created.id)
            loadDates(clubId)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            _state.value = _state.value.copy(isLoading = false, error = e.toUserMessage("Tag konnte nicht gespeichert werden"))
        }
    }

    /**
     * The tag is removed by clubId and tagId; no diary date id is sent.
     */
    suspend fun removeTag(clubId: Int, tagId: Int) {
        _state.value = _state.value.copy(isLoading = true, error = null)
        try {
            diaryApi.removeTag(clubId, tagId)
            loadDates(clubId)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            _state.value = _state.value.copy(isLoading = false, error = e.toUserMessage("Tag konnte nicht entfernt werden"))
        }
    }

    fun clear() {
        // Also drops lastLoadedClubId, so the next loadDates for any club starts without clearing
        // and without a cached fallback.
        _state.value = DiaryState()
    }
}

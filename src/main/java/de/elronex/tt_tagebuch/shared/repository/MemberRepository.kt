/*
 * Saves a member through ApiClient, returning updateMember's Boolean unchanged.
 */
package de.elronex.tt_tagebuch.shared.repository

import de.elronex.tt_tagebuch.shared.api.ApiClient
import de.elronex.tt_tagebuch.shared.models.Member

class MemberRepository(
    private val apiClient: ApiClient,
) {
    suspend fun saveMember(clubId: Int, member: Member): Boolean = apiClient.updateMember(clubId, member)
}

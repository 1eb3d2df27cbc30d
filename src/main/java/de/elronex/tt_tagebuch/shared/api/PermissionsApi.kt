/*
 * Wraps the club permission endpoints around the authenticated client's Ktor instance, with each
 * method mapping to one request. Reads send GET and deserialize the response through body() into
 * the declared return type. Writes send PUT with club and user ids in the path and a small typed
 * body, and ignore the response. The calls share only the injected client, so they can run in any
 * order.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.AvailableRoleDto
import de.elronex.tt_tagebuch.shared.api.models.ClubPermissionMemberDto
import de.elronex.tt_tagebuch.shared.api.models.PermissionResourceDto
import de.elronex.tt_tagebuch.shared.api.models.UpdateUserApprovedBody
import de.elronex.tt_tagebuch.shared.api.models.UpdateUserCustomPermissionsBody
import de.elronex.tt_tagebuch.shared.api.models.UpdateUserRoleBody
import de.elronex.tt_tagebuch.shared.api.models.UserClubPermissions

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.put
import io.ktor.client.request.setBody

import kotlinx.serialization.json.JsonObject

import kotlin.random.Random

class PermissionsApi(private val client: AuthedHttpClient) {
    suspend fun getUserPermissions(clubId: Int): UserClubPermissions =
        client.http.get("/api/permissions/$clubId").body()

    suspend fun listAvailableRoles(): List<AvailableRoleDto> =
        client.http.get("/api/permissions/roles/available").body()

    /**
     * The response's top-level JSON object is decoded as a map, so each of its keys becomes a map
     * key.
     */
    suspend fun getPermissionStructure(): Map<String, PermissionResourceDto> =
        client.http.get("/api/permissions/structure/all").body()

    suspend fun listClubMembersWithPermissions(
        clubId: Int,
        cacheBust: Boolean = false,
    ): List<ClubPermissionMemberDto> =
        client.http
            .get("/api/permissions/$clubId/members") {
                // Random query parameter so intermediate caches return fresh data
                if (cacheBust) {
                    // Random.nextLong covers the whole Long range, so the value may be negative,
                    // e.g. t=-7731. When cacheBust is false, no t parameter is added.
                    parameter("t", Random.nextLong().toString())
                }
            }.body()

    suspend fun updateUserRole(
        clubId: Int,
        userId: Int,
        role: String,
    ) {
        // The PUT response is never read, so the method returns Unit.
        client.http
            .put("/api/permissions/$clubId/user/$userId/role") {
                // Only the role string goes in the body. The club and user ids travel in the path.
                setBody(UpdateUserRoleBody(role = role))
            }
    }

    suspend fun updateUserStatus(
        clubId: Int,
        userId: Int,
        approved: Boolean,
    ) {
        client.http
            .put("/api/permissions/$clubId/user/$userId/status") {
                setBody(UpdateUserApprovedBody(approved = approved))
            }
    }

    suspend fun updateUserCustomPermissions(
        clubId: Int,
        userId: Int,
        permissions: JsonObject,
    ) {
        client.http
            .put("/api/permissions/$clubId/user/$userId/permissions") {
                // The JsonObject is wrapped without being checked here, so its keys are sent
                // exactly as the caller built them.
                setBody(UpdateUserCustomPermissionsBody(permissions = permissions))
            }
    }
}

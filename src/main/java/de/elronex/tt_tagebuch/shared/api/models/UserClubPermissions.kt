/*
 * Holds a user's role, owner flag and nested permission object as decoded by
 * kotlinx.serialization, and answers access checks from them. Every named check passes a fixed
 * resource and action to can, so an owner passes all of them.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

@Serializable
data class UserClubPermissions(
    val role: String,
    val isOwner: Boolean,
    val permissions: JsonObject = JsonObject(emptyMap()),
)

/** The owner may do everything; anyone else only what permissions[resource][action] grants. */
fun UserClubPermissions.can(resource: String, action: String): Boolean =
    isOwner || ((permissions[resource] as? JsonObject)?.get(action) as? JsonPrimitive)?.booleanOrNull == true

/**
 * For example, {"diary":{"read":true}} makes canReadDiary true, while a missing key, false, or a
 * non-object under diary gives false.
 */
fun UserClubPermissions.canReadDiary(): Boolean = can("diary", "read")
fun UserClubPermissions.canWriteDiary(): Boolean = can("diary", "write")
fun UserClubPermissions.canReadMembers(): Boolean = can("members", "read")
fun UserClubPermissions.canWriteMembers(): Boolean = can("members", "write")
fun UserClubPermissions.canReadSchedule(): Boolean = can("schedule", "read")
fun UserClubPermissions.canWriteSchedule(): Boolean = can("schedule", "write")
fun UserClubPermissions.canReadStatistics(): Boolean = can("statistics", "read")
fun UserClubPermissions.canReadTournaments(): Boolean = can("tournaments", "read")

/**
 * Without JvmName this and the canReadTournaments extension would both compile to a static method
 * taking one UserClubPermissions and clash on the JVM.
 */
@JvmName("canReadTournamentsOf")
fun canReadTournaments(permissions: UserClubPermissions): Boolean = permissions.can("tournaments", "read")
/**
 * From here on, checks take the permissions as an argument and have no extension form.
 */
fun canWriteTournaments(permissions: UserClubPermissions): Boolean = permissions.can("tournaments", "write")
fun canReadApprovals(permissions: UserClubPermissions): Boolean = permissions.can("approvals", "read")
fun canWriteApprovals(permissions: UserClubPermissions): Boolean = permissions.can("approvals", "write")
fun canReadClubPermissions(permissions: UserClubPermissions): Boolean = permissions.can("permissions", "read")
fun canWriteClubPermissions(permissions: UserClubPermissions): Boolean = permissions.can("permissions", "write")

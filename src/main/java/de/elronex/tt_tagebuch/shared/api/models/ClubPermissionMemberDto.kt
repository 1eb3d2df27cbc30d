/*
 * Serializable record of a club member's role, owner flag, approval and permission maps; only
 * userId must be present.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * approved defaults to true, so a missing field reads as approved, while an explicit JSON null
 * stays null.
 */
@Serializable
data class ClubPermissionMemberDto(
    val userId: Int,
    val user: PermissionUserRefDto? = null,
    val role: String = "",
    val isOwner: Boolean = false,
    val approved: Boolean? = true,
    val permissions: JsonObject? = null,
    val effectivePermissions: JsonObject? = null,
)

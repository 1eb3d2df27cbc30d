package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Permissions default to an empty object, so input without that field still decodes.
 */
@Serializable
data class UserClubPermissions(
    val role: String,
    val isOwner: Boolean,
    val permissions: JsonObject = JsonObject(emptyMap()),
)

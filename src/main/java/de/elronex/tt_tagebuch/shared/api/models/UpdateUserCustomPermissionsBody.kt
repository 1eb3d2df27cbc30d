/*
 * Request body that carries a JSON object of a user's custom permissions.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class UpdateUserCustomPermissionsBody(
    val permissions: JsonObject,
)

/*
 * Request body that sets a user's role, given as a plain string.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class UpdateUserRoleBody(
    val role: String,
)

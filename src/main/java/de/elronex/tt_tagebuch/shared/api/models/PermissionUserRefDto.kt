/*
 * Holds a user's numeric id and email as a kotlinx-serializable value.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Defaults make both fields optional when decoding.
 */
@Serializable
data class PermissionUserRefDto(
    val id: Int = 0,
    val email: String = "",
)

/*
 * Serializable user account carrying an email and an active flag, encoded through
 * kotlinx.serialization.
 */
package de.elronex.tt_tagebuch.shared.models

import kotlinx.serialization.Serializable

@Serializable
data class User(
    val id: Int,
    val email: String,
    val isActive: Boolean
)

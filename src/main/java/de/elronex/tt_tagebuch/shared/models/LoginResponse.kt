/*
 * Login reply; success defaults to false, token and error to null.
 */
package de.elronex.tt_tagebuch.shared.models

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val success: Boolean = false,
    val token: String? = null,
    val error: String? = null,
)

/*
 * Small auth payloads: an optional server message, and the token plus the new password for a
 * reset.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class MessageResponse(val message: String? = null)

@Serializable
data class ResetPasswordRequest(val token: String, val password: String)

/*
 * Serializable request body whose only field holds an email address string.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ForgotPasswordRequest(val email: String)

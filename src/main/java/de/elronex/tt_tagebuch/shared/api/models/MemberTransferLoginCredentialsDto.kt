/*
 * Holds an optional username, which is null when omitted.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * A missing username field deserializes to the null default.
 */
@Serializable
data class MemberTransferLoginCredentialsDto(
    val username: String? = null,
)

/*
 * A ClickTt account as returned; every field is optional, so an empty object still decodes.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ClickTtAccountDto(
    val id: Int? = null,
    val username: String? = null,
    val savePassword: Boolean? = null,
    val status: String? = null,
    val lastLoginAttempt: String? = null,
    val lastLoginSuccess: String? = null,
)

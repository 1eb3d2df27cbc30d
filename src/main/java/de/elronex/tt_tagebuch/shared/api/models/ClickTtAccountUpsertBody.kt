/*
 * Create or update body for the ClickTt account: username is required, password is optional, and
 * savePassword is false unless set.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ClickTtAccountUpsertBody(
    val username: String,
    val password: String? = null,
    val savePassword: Boolean = false,
    val userPw: String? = null,
)

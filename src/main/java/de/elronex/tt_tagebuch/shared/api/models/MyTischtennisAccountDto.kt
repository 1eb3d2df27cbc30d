/*
 * Linked external account as the server reports it; all fields are optional and login timestamps
 * stay raw strings.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class MyTischtennisAccountDto(
    val id: Int? = null,
    val email: String? = null,
    val savePassword: Boolean? = null,
    val autoUpdateRatings: Boolean? = null,
    val clubId: String? = null,
    val clubName: String? = null,
    val fedNickname: String? = null,
    val lastLoginSuccess: String? = null,
    val lastLoginAttempt: String? = null,
)

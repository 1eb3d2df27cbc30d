/*
 * Body that creates or updates the linked account; both password fields may stay null.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class MyTischtennisAccountUpsertBody(
    val myTischtennisEmail: String,
    val password: String? = null,
    val savePassword: Boolean = false,
    val autoRat: Boolean = false,
    val currentUserPassword: String? = null,
)

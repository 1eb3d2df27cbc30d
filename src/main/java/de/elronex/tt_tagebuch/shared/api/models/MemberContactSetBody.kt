/*
 * Body for one member contact, with optional parent name and primary flag.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class MemberContactSetBody(
    val type: String,
    val value: String,
    val isParent: Boolean = false,
    val parentName: String? = null,
    val isPrimary: Boolean = false,
)

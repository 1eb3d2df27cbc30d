package de.elronex.tt_tagebuch.shared.models

import kotlinx.serialization.Serializable

/**
 * Represents a contact for a club member.
 */
@Serializable
data class MemberContact(
    val id: Int? = null,
    val type: String,
    val value: String,
    val isParent: Boolean = false, // If true, this is a parent's contact
    val parentName: String? = null, // Name of the parent (if isParent)
    val isPrimary: Boolean = false // Primary contact for this type
)

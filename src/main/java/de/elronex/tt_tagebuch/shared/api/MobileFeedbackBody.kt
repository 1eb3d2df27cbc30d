/*
 * Serializable payload for user feedback, carrying the message, originating screen and optional
 * app context.
 */
package de.elronex.tt_tagebuch.shared.api

import kotlinx.serialization.Serializable

/**
 * Only message and screen lack defaults; every other field may be omitted when constructing.
 */
@Serializable
data class MobileFeedbackBody(
    val message: String,
    val screen: String,
    val clubId: Int? = null,
    val appVersion: String = "",
    val platform: String = "Android",
    val backendBaseUrl: String = "",
)

/*
 * Posts app feedback in one request, passing the given MobileFeedbackBody unchanged to setBody.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody

/**
 * App-Feedback-Kanal `POST /api/mobile-feedback`.
 */
public class FeedbackApi internal constructor(
    private val client: AuthedHttpClient,
) {
    /**
     * The response is never read. The function only waits for the POST call to finish.
     */
    public suspend fun send(body: MobileFeedbackBody) {
        client.http.post("/api/mobile-feedback") {
            setBody(body)
        }
    }
}

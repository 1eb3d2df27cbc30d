/*
 * Wraps two accident-report endpoints over the authenticated client's HTTP instance: one fetches
 * the reports for a club and diary date, the other posts a new report body.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.AccidentReportDto
import de.elronex.tt_tagebuch.shared.api.models.CreateAccidentBody

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody

class AccidentApi(private val client: AuthedHttpClient) {
    suspend fun list(clubId: Int, diaryDateId: Int): List<AccidentReportDto> =
        client.http.get("/api/accident/$clubId/$diaryDateId").body()

    suspend fun create(body: CreateAccidentBody) {
        // The response is not read here, so the caller receives nothing back.
        client.http.post("/api/accident") { setBody(body) }
    }
}

/*
 * Wraps the server's /api/mytischtennis endpoints. Each method sends one request through the
 * shared authenticated client's http instance and decodes the reply into a typed model or a raw
 * JsonObject. The account methods read, save, verify and delete an account. The parse and
 * configure methods return untyped JSON. Fetching team data takes two steps: one call starts a job
 * on the server, and a second call looks that job up by its id.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.MyTischtennisAccountEnvelope
import de.elronex.tt_tagebuch.shared.api.models.MyTischtennisAccountSaveResponse
import de.elronex.tt_tagebuch.shared.api.models.MyTischtennisAccountUpsertBody
import de.elronex.tt_tagebuch.shared.api.models.MyTischtennisStatusDto
import de.elronex.tt_tagebuch.shared.api.models.MyTischtennisVerifyBody
import de.elronex.tt_tagebuch.shared.api.models.MyTischtennisVerifyResponseDto
import de.elronex.tt_tagebuch.shared.api.models.MyTtConfigureLeagueBody
import de.elronex.tt_tagebuch.shared.api.models.MyTtConfigureTeamBody
import de.elronex.tt_tagebuch.shared.api.models.MyTtFetchJobEnvelopeDto
import de.elronex.tt_tagebuch.shared.api.models.MyTtFetchJobStartDto
import de.elronex.tt_tagebuch.shared.api.models.MyTtFetchTeamDataBody
import de.elronex.tt_tagebuch.shared.api.models.MyTtParseUrlBody

import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.serialization.json.JsonObject

/**
 * Paths are relative, so they resolve against whatever default request settings client.http
 * carries, including any base URL and authentication.
 */
class MyTischtennisApi(private val client: AuthedHttpClient) {
    suspend fun getAccount(): MyTischtennisAccountEnvelope =
        client.http.get("/api/mytischtennis/account").body()

    suspend fun getStatus(): MyTischtennisStatusDto =
        client.http.get("/api/mytischtennis/status").body()

    suspend fun upsertAccount(body: MyTischtennisAccountUpsertBody): MyTischtennisAccountSaveResponse =
        client.http.post("/api/mytischtennis/account") {
            // Ktor's content negotiation picks its JSON converter from this content type, so
            // setBody must come with it for the body object to be serialized.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun verifyLogin(password: String? = null): MyTischtennisVerifyResponseDto =
        client.http.post("/api/mytischtennis/verify") {
            contentType(ContentType.Application.Json)
            // Without a password an empty JSON object is sent.
            setBody(if (password != null) MyTischtennisVerifyBody(password) else JsonObject(emptyMap()))
        }.body()

    suspend fun deleteAccount() {
        // The response body is never read. Whether a failing status throws depends on how
        // client.http is configured.
        client.http.delete("/api/mytischtennis/account")
    }

    /**
     * The reply is handed back as a raw JsonObject, so callers must pull out fields themselves.
     */
    suspend fun parseUrl(url: String): JsonObject =
        client.http.post("/api/mytischtennis/parse-url") {
            contentType(ContentType.Application.Json)
            setBody(MyTtParseUrlBody(url))
        }.body()

    suspend fun configureTeam(body: MyTtConfigureTeamBody): JsonObject =
        client.http.post("/api/mytischtennis/configure-team") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun configureLeague(body: MyTtConfigureLeagueBody): JsonObject =
        client.http.post("/api/mytischtennis/configure-league") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /**
     * Only starts the job. Pass the id it returns to getFetchTeamDataJob to look the job up later.
     */
    suspend fun startFetchTeamDataJob(clubTeamId: Int): MyTtFetchJobStartDto =
        client.http.post("/api/mytischtennis/fetch-team-data/async") {
            contentType(ContentType.Application.Json)
            setBody(MyTtFetchTeamDataBody(clubTeamId))
        }.body()

    suspend fun getFetchTeamDataJob(jobId: String): MyTtFetchJobEnvelopeDto =
        client.http.get("/api/mytischtennis/fetch-team-data/jobs/$jobId").body()
}

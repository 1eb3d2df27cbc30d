package de.elronex.tt_tagebuch.diary

import de.elronex.tt_tagebuch.BuildConfig
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/** Preconditions over HTTP against the stub backend (the jobs themselves run through the UI). */
class DiaryStub(val email: String, val password: String = "secret1") {
    var token: String = ""
    var clubId: Int = 0

    fun call(method: String, path: String, body: Any? = null): String {
        val conn = URL(BuildConfig.BACKEND_URL.trimEnd('/') + path).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.setRequestProperty("Content-Type", "application/json")
        if (token.isNotEmpty()) {
            conn.setRequestProperty("authcode", token)
            conn.setRequestProperty("userid", email)
        }
        if (body != null) {
            conn.doOutput = true
            conn.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val code = conn.responseCode
        val text = (if (code < 400) conn.inputStream else conn.errorStream)?.use { it.readBytes().decodeToString() }.orEmpty()
        check(code < 400) { "$method $path -> $code $text" }
        return text
    }

    fun obj(method: String, path: String, body: Any? = null) = JSONObject(call(method, path, body))
    fun arr(path: String) = JSONArray(call("GET", path))

    /** Registers, activates and logs in the user over HTTP and creates [clubName] (the user owns it). */
    fun userWithClub(clubName: String): DiaryStub {
        call("POST", "/api/auth/register", JSONObject().put("email", email).put("password", password))
        val code = obj("GET", "/__stub/mail?email=$email").getString("activationCode")
        call("GET", "/api/auth/activate/$code")
        token = obj("POST", "/api/auth/login", JSONObject().put("email", email).put("password", password)).getString("token")
        clubId = obj("POST", "/api/clubs", JSONObject().put("name", clubName)).getInt("id")
        return this
    }

    fun member(first: String, last: String): Int {
        call("POST", "/api/clubmembers/set/$clubId", JSONObject().put("firstname", first).put("lastname", last))
        val list = arr("/api/clubmembers/get/$clubId/true")
        return (0 until list.length()).map { list.getJSONObject(it) }
            .filter { it.getString("firstName") == first && it.getString("lastName") == last }.maxOf { it.getInt("id") }
    }

    fun date(date: String, start: String = "18:00", end: String = "20:00"): Int =
        obj("POST", "/api/diary/$clubId", JSONObject().put("date", date).put("trainingStart", start).put("trainingEnd", end)).getInt("id")
}

/*
 * Supplies the small pieces of the click-TT account dialog and builds the backend proxy URL. The
 * Compose helpers render the localized labels and the cancel button through the lookup `t(key,
 * fallback)` and write input changes back into the caller's `MutableState`. `buildClickTtProxyUrl`
 * always starts with the encoded `sid`. It then adds either a `url` parameter or a `type`
 * parameter with its page-specific fields.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import de.elronex.tt_tagebuch.shared.api.ClickTtAccountApi
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun onClickTtOptionChecked(option: MutableState<Boolean>, it: Boolean) {
    option.value = it
}

private fun onClickTtAppPasswordChange(appPassword: MutableState<String>, it: String) {
    appPassword.value = it
}

@Composable
internal fun clickTtAppPasswordLabel(t: (String, String) -> String) {
    Text(
        text = t("mobile.clickTt.appPassword", "App-Passwort"))
}

@Composable
internal fun RowScope.clickTtSaveButtonLabel(isTesting: Boolean, t: (String, String) -> String) {
    // One button serves two actions: while `isTesting` is true it reads as a login test, otherwise
    // as save.
    Text(text = if (isTesting) t("mobile.clickTt.testLogin", "Login testen") else t("myTischtennisDialog.save", "Speichern"))
}

@Composable
internal fun clickTtCancelButton(onCancel: () -> Unit, isSaving: MutableState<Boolean>, t: (String, String) -> String) {
    TextButton(
        onClick = onCancel,
        enabled = !isSaving.value
    ) {
        clickTtCancelButtonLabel(t/* t=*/)
    }
}

@Composable
private fun RowScope.clickTtCancelButtonLabel(t: (String, String) -> String) {
    Text(text = t("myTischtennisDialog.cancel", "Abbrechen"))
}

/**
 * This uses form encoding, so a space becomes "+" and "&" becomes "%26", which keeps values from
 * splitting the query.
 */
internal fun encodeQuery(value: String): String = URLEncoder.encode(value, StandardCharsets.UTF_8.name())

internal fun buildClickTtProxyUrl(backendBase: String, sid: String, page: ClickTtPageKind, association: String, championship: String, clubNumber: String, directUrl: String): String {
    // Trailing slashes are trimmed, so "base//" gives "base/api/clicktt/proxy" with no doubled
    // slash.
    val base = backendBase.trimEnd('/')
    val sb = StringBuilder("$base/api/clicktt/proxy?sid=${encodeQuery(sid)}")
    if (page == ClickTtPageKind.DirectUrl) {
        sb.append("&url=").append(encodeQuery(directUrl.trim()))
        return sb.toString()
    }
    if (page == ClickTtPageKind.PresetHttvHome || page == ClickTtPageKind.PresetTtdeLogin) {
        // `!!` throws if `clickTtPresetUrls` lacks an entry for this preset.
        val presetUrl = clickTtPresetUrls[page]
        sb.append("&url=").append(encodeQuery(presetUrl!!))
        return sb.toString()
    }
    when (page) {
        ClickTtPageKind.LeaguePage -> sb.append("&type=leaguePage&association=").append(encodeQuery(association)).append("&championship=").append(encodeQuery(championship))
        ClickTtPageKind.RegionMeetings -> sb.append("&type=regionMeetings&association=").append(encodeQuery(association)).append("&championship=").append(encodeQuery(championship))
        ClickTtPageKind.ClubInfo -> sb.append("&type=clubInfo&association=").append(encodeQuery(association)).append("&clubId=").append(encodeQuery(clubNumber.trim()))
        // These empty branches keep the `when` exhaustive, since those kinds already returned
        // above.
        ClickTtPageKind.DirectUrl -> {
        }
        ClickTtPageKind.PresetHttvHome, ClickTtPageKind.PresetTtdeLogin -> {
        }
    }
    return sb.toString()
}

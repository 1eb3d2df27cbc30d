/*
 * Renders a language settings screen with a title, a description and a caption, followed by one
 * full-width button per supported language. Tapping a button starts a coroutine in
 * dep.applicationScope that passes that language's code to dep.languageManager.selectLanguage. The
 * button labels compare each code with LocalLanguageCode.current, so the marked row is whichever
 * language the composition currently reports.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
import kotlinx.coroutines.launch

/**
 * Minimum height for each language button; heightIn lets a row grow taller for long labels but
 * never shrink below 48 dp.
 */
private val PersonalHubTouchMin: Dp = 48.dp

@Composable
fun personalLanguageScreenContent(key: String, dep: AppDependencies) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            tr(key, "settings.language", "Sprache"),
            style = MaterialTheme.typography.subtitle1,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            tr(key, "settings.languageDescription", "Wähle deine bevorzugte Sprache für die Anwendung"),
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.body2,
        )
        Text(
            tr(key, "settings.selectLanguage", "Sprache auswählen"),
            modifier = Modifier.padding(top = 12.dp),
            style = MaterialTheme.typography.caption,
        )
        // One button per entry, in the order of MobileStrings.supportedLanguages; an empty list
        // leaves only the three headings.
        for (lang in MobileStrings.supportedLanguages) {
            TextButton(
                onClick = {
                    dep.applicationScope.launch {
                        dep.languageManager.selectLanguage(lang.code)
                    }
                },
                modifier = Modifier.fillMaxWidth().heightIn(min = PersonalHubTouchMin),
            ) {
                // The currently active language gets a check mark.
                Text(
                    if (lang.code == LocalLanguageCode.current) "✓ ${lang.label}" else lang.label,
                )
            }
        }
    }
}

/*
 * Lets a user pick a PDF from device storage and upload it, with a name and an optional
 * description, as a billing template for one club through the app's API client. All state lives in
 * remembered Compose variables. The picker launcher reads the chosen file into memory, and the
 * upload button sends those bytes. After a successful upload the button clears the form,
 * increments a counter and sets a success message. Every visible text goes through tr with a
 * German fallback.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.BillingRunDto
import de.elronex.tt_tagebuch.shared.api.models.BillingTemplateDto
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
import kotlinx.coroutines.launch

/**
 * Routes every UI text lookup through MobileStrings, passing the server locale, a key and a German
 * fallback string.
 */
private fun tr(serverLocale: String, key: String, fallback: String): String =
  MobileStrings.get(serverLocale, key, fallback)

@Composable
private fun BackButtonLabel(serverLocale: String) {
  Text(tr(serverLocale, "common.back", "Zurück"))
}

@Composable
fun BillingClubScreen(
  dependencies: AppDependencies,
  clubId: Int,
  serverLocale: String,
  onBack: () -> Unit,
) {
  val scope = rememberCoroutineScope()
  val context = LocalContext.current
  var loading by remember { mutableStateOf(true) }
  var error by remember { mutableStateOf<String?>(null) }
  var message by remember { mutableStateOf<String?>(null) }
  // Incremented once after each successful upload.
  var refreshTick by remember { mutableIntStateOf(0) }
  var templates by remember { mutableStateOf(emptyList<BillingTemplateDto>()) }
  var runs by remember { mutableStateOf(emptyList<BillingRunDto>()) }

  var templateName by remember { mutableStateOf("") }
  var templateDescription by remember { mutableStateOf("") }
  // Holds the whole picked file in memory. It is null until a file is read and is reset to null
  // after an upload; the upload button stays disabled while it is null.
  var selectedPdfBytes by remember { mutableStateOf<ByteArray?>(null) }
  var uploadingTemplate by remember { mutableStateOf(false) }

  // GetContent opens the system picker filtered by the MIME type passed to launch. A null uri
  // means the user cancelled, and no state changes.
  val pickPdf =
    rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
      if (uri == null) return@rememberLauncherForActivityResult
      scope.launch {
        runCatching {
          // If openInputStream returns null, the bytes become null and the button stays disabled.
          // use closes the stream even when reading throws, and runCatching turns that exception
          // into the error text.
          selectedPdfBytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
          error = null
          message = null
        }.onFailure { error = it.message ?: tr(serverLocale, "error.generic", "Fehler") }
      }
    }

  Surface(modifier = Modifier.fillMaxSize()) {
    Column(
      modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { onBack() }) {
          Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = tr(serverLocale, "common.back", "Zurück"))
        }
      }
      OutlinedTextField(
        value = templateName,
        onValueChange = { templateName = it },
        label = { Text(tr(serverLocale, "billing.templateName", "Name")) },
        modifier = Modifier.fillMaxWidth(),
      )
      OutlinedTextField(
        value = templateDescription,
        onValueChange = { templateDescription = it },
        label = { Text(tr(serverLocale, "billing.templateDescription", "Beschreibung")) },
        modifier = Modifier.fillMaxWidth(),
      )
      OutlinedButton(onClick = { pickPdf.launch("application/pdf") }) {
        Text(tr(serverLocale, "billing.templatePdf", "PDF wählen"))
      }
      // The click handler repeats the enabled checks, so a click with no bytes or a blank name
      // does nothing.
      Button(
        onClick = {
          val bytes = selectedPdfBytes ?: return@Button
          val name = templateName.trim()
          if (name.isEmpty()) return@Button
          scope.launch {
            // Setting this flag before the call disables the button, which prevents a second
            // upload while one is running.
            uploadingTemplate = true
            error = null
            // runCatching catches any failure from the upload, so the flag reset below always
            // runs.
            runCatching {
              dependencies.apiClient.uploadBillingTemplate(
                clubId = clubId,
                name = name,
                pdfContent = bytes,
                description = templateDescription.takeIf { it.isNotBlank() },
              )
              // The form is cleared only after uploadBillingTemplate returns without throwing, so
              // a failed upload keeps the user's input.
              templateName = ""
              templateDescription = ""
              selectedPdfBytes = null
              refreshTick++
              message = tr(serverLocale, "billing.uploadSaved", "Vorlage gespeichert.")
            }.onFailure { error = it.message }
            uploadingTemplate = false
          }
        },
        enabled = !uploadingTemplate && selectedPdfBytes != null && templateName.isNotBlank(),
      ) {
        Text(
          if (uploadingTemplate) {
            "…"
          } else {
            tr(serverLocale, "billing.uploadTemplate", "Vorlage hochladen")
          },
        )
      }
    }
  }
}

package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Club
import kotlinx.coroutines.launch

/**
 * Root of the app: builds the one [AppDependencies], restores language, session and club, and
 * routes login → club select → main tabs. Every 401 answer clears the app state (back to login).
 */
@Composable
fun AppRoot() {
    val context = LocalContext.current.applicationContext
    val dependencies = remember { AppDependencies(context) }
    val languageState by dependencies.languageManager.state.collectAsState()
    val authState by dependencies.authManager.state.collectAsState()
    val clubState by dependencies.clubManager.state.collectAsState()
    val unauthorizedEvents by dependencies.unauthorizedEvents.collectAsState()
    val sessionExpired = remember { mutableStateOf(false) }

    LaunchedEffect(dependencies) {
        dependencies.languageManager.hydrate()
        dependencies.authManager.hydrate()
        if (dependencies.authManager.state.value.isLoggedIn) dependencies.clubManager.hydrate()
    }
    LaunchedEffect(unauthorizedEvents) {
        if (unauthorizedEvents > 0 && dependencies.authManager.state.value.isLoggedIn) sessionExpired.value = true
        clearAppState(dependencies, unauthorizedEvents)
    }

    CompositionLocalProvider(LocalLanguageCode provides languageState.selectedLanguageCode) {
        val lang = languageState.selectedLanguageCode
        when {
            authState.isHydrating -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator()
                    Text(tr(lang, "mobile.appLoading", "App wird geladen"), Modifier.padding(top = 12.dp))
                }
            }
            !authState.isLoggedIn -> AuthFlow(dependencies, sessionExpired)
            clubState.currentClubId == null || clubState.currentPermissions == null -> ClubSelectScreen(dependencies)
            else -> MainTabs(dependencies, clubState.currentClubId!!, clubState.currentPermissions!!)
        }
    }
}

private enum class AuthScreen { Login, Register, Activate, Forgot, Reset }

@Composable
private fun AuthFlow(dependencies: AppDependencies, sessionExpired: MutableState<Boolean>) {
    var screen by remember { mutableStateOf(AuthScreen.Login) }
    val lang = LocalLanguageCode.current
    val back = { screen = AuthScreen.Login }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(tr(lang, "app.title", "Trainingstagebuch"), style = MaterialTheme.typography.h5)
        when (screen) {
            AuthScreen.Login -> LoginScreen(
                onLogin = { email, password ->
                    dependencies.authManager.login(email, password)
                    sessionExpired.value = false
                },
                sessionExpired = sessionExpired.value,
                onNavigate = { screen = it },
            )
            AuthScreen.Register -> RegisterScreen(dependencies, back)
            AuthScreen.Activate -> ActivateAccountScreen(dependencies, back)
            AuthScreen.Forgot -> ForgotPasswordScreen(dependencies, onReset = { screen = AuthScreen.Reset }, onBack = back)
            AuthScreen.Reset -> ResetPasswordScreen(dependencies, back)
        }
    }
}

@Composable
private fun EmailField(email: MutableState<String>) {
    val lang = LocalLanguageCode.current
    OutlinedTextField(
        value = email.value,
        onValueChange = { email.value = it },
        label = { Text(tr(lang, "auth.email", "E-Mail")) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun PasswordField(password: MutableState<String>, label: String) {
    OutlinedTextField(
        value = password.value,
        onValueChange = { password.value = it },
        label = { Text(label) },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun ErrorText(text: String?) {
    if (!text.isNullOrBlank()) Text(text, color = MaterialTheme.colors.error)
}

@Composable
private fun LoginScreen(
    onLogin: suspend (String, String) -> Unit,
    sessionExpired: Boolean,
    onNavigate: (AuthScreen) -> Unit,
) {
    val lang = LocalLanguageCode.current
    val scope = rememberCoroutineScope()
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    if (sessionExpired) Text(tr(lang, "auth.sessionExpired", "Ihre Sitzung ist abgelaufen. Sie werden abgemeldet."))
    EmailField(email)
    PasswordField(password, tr(lang, "auth.password", "Passwort"))
    ErrorText(error.value)
    Button(
        enabled = !isLoading.value,
        onClick = {
            error.value = ""
            if (email.value.isBlank() || password.value.isEmpty()) {
                error.value = tr(lang, "mobile.emailAndPasswordRequired", "E-Mail und Passwort sind erforderlich")
                return@Button
            }
            isLoading.value = true
            scope.launch {
                loginSubmit(onLogin, email, password, tr(lang, "auth.loginFailed", "Anmeldung fehlgeschlagen"), error, isLoading)
            }
        },
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(if (isLoading.value) tr(lang, "mobile.loginInProgress", "Anmeldung läuft...") else tr(lang, "auth.login", "Anmelden"))
    }
    TextButton(onClick = { onNavigate(AuthScreen.Register) }) { Text(tr(lang, "auth.register", "Registrieren")) }
    TextButton(onClick = { onNavigate(AuthScreen.Activate) }) { Text(tr(lang, "auth.activateAccount", "Konto aktivieren")) }
    TextButton(onClick = { onNavigate(AuthScreen.Forgot) }) { Text(tr(lang, "auth.forgotPassword", "Passwort vergessen?")) }
}

@Composable
private fun BackToLogin(onBack: () -> Unit) {
    TextButton(onClick = onBack) { Text(tr(LocalLanguageCode.current, "auth.toLogin", "Zum Login")) }
}

@Composable
private fun RegisterScreen(dependencies: AppDependencies, onBack: () -> Unit) {
    val lang = LocalLanguageCode.current
    val scope = rememberCoroutineScope()
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val success = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    Text(tr(lang, "auth.register", "Registrieren"), style = MaterialTheme.typography.h6)
    if (success.value) {
        Text(tr(lang, "auth.registerSuccess", "Registrierung erfolgreich! Bitte prüfen Sie Ihre E-Mails, um Ihr Konto zu aktivieren."))
    } else {
        EmailField(email)
        PasswordField(password, tr(lang, "auth.password", "Passwort"))
        ErrorText(error.value)
        Button(
            enabled = !isLoading.value,
            onClick = {
                error.value = null
                if (email.value.isBlank() || password.value.isEmpty()) {
                    error.value = tr(lang, "mobile.emailAndPasswordRequired", "E-Mail und Passwort sind erforderlich")
                    return@Button
                }
                isLoading.value = true
                scope.launch {
                    registerUser(dependencies, email, password, success,
                        tr(lang, "auth.registerFailed", "Registrierung fehlgeschlagen."), error, isLoading)
                }
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text(tr(lang, "auth.register", "Registrieren")) }
    }
    BackToLogin(onBack)
}

@Composable
private fun ActivateAccountScreen(dependencies: AppDependencies, onBack: () -> Unit) {
    val lang = LocalLanguageCode.current
    val scope = rememberCoroutineScope()
    val code = remember { mutableStateOf("") }
    val success = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    Text(tr(lang, "auth.activateAccount", "Konto aktivieren"), style = MaterialTheme.typography.h6)
    if (success.value) {
        Text(tr(lang, "auth.accountActivated", "Konto aktiviert! Sie können sich jetzt anmelden."))
    } else {
        OutlinedTextField(
            value = code.value,
            onValueChange = { code.value = it },
            label = { Text(tr(lang, "mobile.activationCode", "Aktivierungscode")) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        ErrorText(error.value)
        Button(
            enabled = !isLoading.value && code.value.isNotBlank(),
            onClick = {
                error.value = null
                isLoading.value = true
                scope.launch {
                    activateAccountRequest(dependencies, code, success,
                        tr(lang, "auth.activationFailed", "Aktivierung fehlgeschlagen."), error, isLoading)
                }
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text(tr(lang, "auth.activate", "Aktivieren")) }
    }
    BackToLogin(onBack)
}

@Composable
private fun ForgotPasswordScreen(dependencies: AppDependencies, onReset: () -> Unit, onBack: () -> Unit) {
    val lang = LocalLanguageCode.current
    val scope = rememberCoroutineScope()
    val email = remember { mutableStateOf("") }
    val sent = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    Text(tr(lang, "auth.forgotPassword", "Passwort vergessen?"), style = MaterialTheme.typography.h6)
    if (sent.value) {
        Text(tr(lang, "auth.resetEmailSent", "Falls ein Konto mit dieser E-Mail existiert, wurde ein Link zum Zurücksetzen gesendet."))
    } else {
        Text(tr(lang, "auth.forgotPasswordDescription", "Geben Sie Ihre E-Mail-Adresse ein."))
        EmailField(email)
        ErrorText(error.value)
        Button(
            enabled = !isLoading.value && email.value.isNotBlank(),
            onClick = {
                error.value = ""
                isLoading.value = true
                scope.launch {
                    forgotPasswordRequest(dependencies, email, isLoading, error, sent,
                        tr(lang, "auth.resetRequestFailed", "Anfrage fehlgeschlagen."))
                }
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text(tr(lang, "auth.sendResetLink", "Link senden")) }
    }
    TextButton(onClick = onReset) { Text(tr(lang, "auth.resetPassword", "Neues Passwort setzen")) }
    BackToLogin(onBack)
}

@Composable
private fun ResetPasswordScreen(dependencies: AppDependencies, onBack: () -> Unit) {
    val lang = LocalLanguageCode.current
    val scope = rememberCoroutineScope()
    val token = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val success = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    Text(tr(lang, "auth.resetPassword", "Neues Passwort setzen"), style = MaterialTheme.typography.h6)
    if (success.value) {
        Text(tr(lang, "auth.passwordResetSuccess", "Ihr Passwort wurde erfolgreich geändert. Sie können sich jetzt anmelden."))
    } else {
        OutlinedTextField(
            value = token.value,
            onValueChange = { token.value = it },
            label = { Text(tr(lang, "mobile.resetToken", "Token")) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        PasswordField(password, tr(lang, "auth.newPassword", "Neues Passwort"))
        ErrorText(error.value)
        Button(
            enabled = !isLoading.value && token.value.isNotBlank() && password.value.isNotEmpty(),
            onClick = {
                error.value = null
                isLoading.value = true
                scope.launch {
                    resetPassword(dependencies, token, password, success,
                        tr(lang, "auth.resetFailed", "Passwort konnte nicht geändert werden."), error, isLoading)
                }
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text(tr(lang, "auth.saveNewPassword", "Passwort speichern")) }
    }
    BackToLogin(onBack)
}

@Composable
private fun ClubSelectScreen(dependencies: AppDependencies) {
    val lang = LocalLanguageCode.current
    val scope = rememberCoroutineScope()
    val clubState by dependencies.clubManager.state.collectAsState()
    val requestedClubId = remember { mutableStateOf<Int?>(null) }
    val showCreateClub = remember { mutableStateOf(false) }
    val newClubName = remember { mutableStateOf("") }
    LaunchedEffect(dependencies) { dependencies.clubManager.loadClubs() }

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(tr(lang, "club.select", "Verein auswählen"), style = MaterialTheme.typography.h5)
        Text(tr(lang, "club.mobileSelectHint", "Bitte wählen Sie zuerst einen Verein aus."))
        ErrorText(clubState.error)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { showCreateClub.value = true }) { Text(tr(lang, "club.create", "Verein erstellen")) }
            TextButton(onClick = { scope.launch { dependencies.clubManager.loadClubs() } }) {
                Text(tr(lang, "mobile.refresh", "Aktualisieren"))
            }
            TextButton(onClick = { scope.launch { logoutAndClearState(dependencies) } }) {
                Text(tr(lang, "navigation.logout", "Abmelden"))
            }
        }
        if (clubState.isLoading) CircularProgressIndicator()
        // One snapshot of the list for both the item count and the items.
        val clubs = clubState.clubs
        val itemContent = ClubItemContent(clubs, dependencies, requestedClubId)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(clubs.size) { index -> itemContent(this, index) }
        }
    }

    if (showCreateClub.value) {
        AlertDialog(
            onDismissRequest = { showCreateClub.value = false },
            title = { Text(tr(lang, "club.createTitle", "Verein erstellen")) },
            text = {
                OutlinedTextField(
                    value = newClubName.value,
                    onValueChange = { newClubName.value = it },
                    label = { Text(tr(lang, "club.name", "Vereinsname")) },
                    singleLine = true,
                )
            },
            confirmButton = {
                TextButton(
                    enabled = newClubName.value.isNotBlank(),
                    onClick = { scope.launch { createClubAndReset(dependencies, newClubName.value, newClubName, showCreateClub) } },
                ) { Text(tr(lang, "club.create", "Verein erstellen")) }
            },
            dismissButton = {
                TextButton(onClick = { showCreateClub.value = false }) { Text(tr(lang, "mobile.cancel", "Abbrechen")) }
            },
        )
    }
}

/** One club in the club list: tap the name to open it, or request access to it. */
@Composable
internal fun ClubCardContent(club: Club, dependencies: AppDependencies, requestedClubId: MutableState<Int?>) {
    val lang = LocalLanguageCode.current
    val scope = rememberCoroutineScope()
    Row(
        Modifier.fillMaxWidth().clickable { scope.launch { selectClub(dependencies, club) } }.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(club.name, style = MaterialTheme.typography.subtitle1, modifier = Modifier.weight(1f))
        if (requestedClubId.value == club.id) {
            Text(tr(lang, "mobile.requestedAccess", "Angefragt"))
        } else {
            TextButton(onClick = {
                scope.launch {
                    dependencies.clubManager.requestAccess(club.id)
                    if (dependencies.clubManager.state.value.error == null) requestedClubId.value = club.id
                }
            }) { Text(tr(lang, "mobile.clubRequest", "Zugriff anfragen")) }
        }
    }
}

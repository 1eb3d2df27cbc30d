/*
 * Builds the app's process-wide object graph in one constructor: two HTTP clients over a single
 * ApiConfig, then API wrappers on top of them, then managers that combine those wrappers with
 * Android storage. Control flows only through property initialization, top to bottom, so any
 * instance passed to a later constructor must be declared above it. One MutableTokenProvider links
 * authenticated requests, AuthManager and the diary headers. Unauthorized responses are exposed as
 * a growing counter.
 */
package de.elronex.tt_tagebuch.app

import android.content.Context
import de.elronex.tt_tagebuch.BuildConfig

import de.elronex.tt_tagebuch.app.net.NetworkConnectivityHolder
import de.elronex.tt_tagebuch.shared.api.AccidentApi
import de.elronex.tt_tagebuch.shared.api.ApiConfig
import de.elronex.tt_tagebuch.shared.api.ApiLogsApi
import de.elronex.tt_tagebuch.shared.api.AuthApi
import de.elronex.tt_tagebuch.shared.api.BillingApi
import de.elronex.tt_tagebuch.shared.api.CalendarHolidayApi
import de.elronex.tt_tagebuch.shared.api.ClickTtAccountApi
import de.elronex.tt_tagebuch.shared.api.ClubApprovalsApi
import de.elronex.tt_tagebuch.shared.api.ClubTeamsApi
import de.elronex.tt_tagebuch.shared.api.ClubsApi
import de.elronex.tt_tagebuch.shared.api.DiaryApi
import de.elronex.tt_tagebuch.shared.api.DiaryMemberActivitiesApi
import de.elronex.tt_tagebuch.shared.api.DiaryMemberApi
import de.elronex.tt_tagebuch.shared.api.FeedbackApi
import de.elronex.tt_tagebuch.shared.api.GroupApi
import de.elronex.tt_tagebuch.shared.api.MatchesApi
import de.elronex.tt_tagebuch.shared.api.MemberActivitiesApi
import de.elronex.tt_tagebuch.shared.api.MemberGroupPhotosApi
import de.elronex.tt_tagebuch.shared.api.MemberOrdersApi
import de.elronex.tt_tagebuch.shared.api.MemberTransferConfigApi
import de.elronex.tt_tagebuch.shared.api.MembersApi
import de.elronex.tt_tagebuch.shared.api.MyTischtennisApi
import de.elronex.tt_tagebuch.shared.api.OfficialTournamentsApi
import de.elronex.tt_tagebuch.shared.api.ParticipantsApi
import de.elronex.tt_tagebuch.shared.api.PermissionsApi
import de.elronex.tt_tagebuch.shared.api.PredefinedActivitiesApi
import de.elronex.tt_tagebuch.shared.api.PublicAuthApi
import de.elronex.tt_tagebuch.shared.api.SeasonsApi
import de.elronex.tt_tagebuch.shared.api.SessionApi
import de.elronex.tt_tagebuch.shared.api.SocketService
import de.elronex.tt_tagebuch.shared.api.TeamDocumentsApi
import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.TrainingCancellationApi
import de.elronex.tt_tagebuch.shared.api.TrainingGroupsApi
import de.elronex.tt_tagebuch.shared.api.TrainingStatsApi
import de.elronex.tt_tagebuch.shared.api.TrainingTimesApi
import de.elronex.tt_tagebuch.shared.api.http.AndroidHttpClientEngineFactory
import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.http.PublicHttpClient
import de.elronex.tt_tagebuch.shared.state.AndroidClubStorage
import de.elronex.tt_tagebuch.shared.state.AndroidLanguageStorage
import de.elronex.tt_tagebuch.shared.state.AndroidTokenStorage
import de.elronex.tt_tagebuch.shared.state.ApiLogsManager
import de.elronex.tt_tagebuch.shared.state.AuthManager
import de.elronex.tt_tagebuch.shared.state.ClubInternalTournamentsManager
import de.elronex.tt_tagebuch.shared.state.ClubManager
import de.elronex.tt_tagebuch.shared.state.DiaryManager
import de.elronex.tt_tagebuch.shared.state.LanguageManager
import de.elronex.tt_tagebuch.shared.state.MembersManager
import de.elronex.tt_tagebuch.shared.state.MutableTokenProvider
import de.elronex.tt_tagebuch.shared.state.OfficialTournamentsReadManager
import de.elronex.tt_tagebuch.shared.state.PendingApprovalsManager
import de.elronex.tt_tagebuch.shared.state.PermissionsAdminManager
import de.elronex.tt_tagebuch.shared.state.ScheduleManager
import de.elronex.tt_tagebuch.shared.state.TrainingStatsManager

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Minimales DI-Layer für Android. Hält alle Singletons, die mit dem
 * Prozess leben (HTTP-Client, TokenStorage, AuthManager, ApiConfig,
 * ApplicationScope).
 */
class AppDependencies(context: Context) {
    /**
     * SupervisorJob keeps a failing child coroutine from cancelling the scope and its other
     * children.
     */
    private val applicationJob: CompletableJob = SupervisorJob()
    /**
     * Main.immediate runs launched work right away when the caller is already on the main thread,
     * instead of re-dispatching it.
     */
    val applicationScope = CoroutineScope(applicationJob + Dispatchers.Main.immediate)

    /** Netz-Erreichbarkeit. Siehe [NetworkConnectivityHolder]. */
    val networkConnectivity = NetworkConnectivityHolder(context.applicationContext)
    /**
     * Both HTTP clients share this config, so they target the same backend base URL from the build
     * configuration.
     */
    val apiConfig = ApiConfig(BuildConfig.BACKEND_BASE_URL)

    /** WebSocket-Verbindung zum Server. */
    val socketService: SocketService = SocketService(
        socketUrl = BuildConfig.SOCKET_BASE_URL,
    )

    /** Wird bei jeder nicht autorisierten Antwort des HTTP-Clients inkrementiert. */
    val unauthorizedEvents = MutableStateFlow(0)

    /**
     * This is the single token holder. It goes to the authed client and to AuthManager, and
     * diaryAuthHeaders reads it, so all of them see the same token and username. It must be
     * initialized before client, which receives it at construction.
     */
    private val tokenProvider = MutableTokenProvider()
    /**
     * The callback only bumps the counter. Because every call raises the value, each unauthorized
     * response changes the StateFlow, though a collector that falls behind may see only the latest
     * count, for example jumping from 2 to 4.
     */
    private val client = AuthedHttpClient(
        apiConfig,
        tokenProvider,
        AndroidHttpClientEngineFactory(),
        onUnauthorized = { unauthorizedEvents.value++ },
    )
    /**
     * Built without the token provider, unlike client.
     */
    private val publicHttpClient = PublicHttpClient(apiConfig, AndroidHttpClientEngineFactory())

    val publicAuthApi = PublicAuthApi(publicHttpClient)
    val feedbackApi = FeedbackApi(client)
    /**
     * Token storage gets the application context. This SessionApi is a separate instance from
     * sessionApi further down, and both sit on the same authed client.
     */
    val authManager = AuthManager(tokenProvider, AndroidTokenStorage(context.applicationContext), AuthApi(client), SessionApi(client))
    /**
     * Shared by clubManager and permissionsAdminManager, so it must stay declared above both.
     */
    private val permissionsApi = PermissionsApi(client)
    val predefinedActivitiesApi = PredefinedActivitiesApi(client)
    /**
     * Club storage also gets the application context rather than the context passed into the
     * constructor.
     */
    val clubManager = ClubManager(AndroidClubStorage(context.applicationContext), ClubsApi(client), permissionsApi)
    val pendingApprovalsManager = PendingApprovalsManager(ClubApprovalsApi(client))
    val permissionsAdminManager = PermissionsAdminManager(permissionsApi)
    val apiLogsApi = ApiLogsApi(client)
    val apiLogsManager = ApiLogsManager(apiLogsApi)
    val tournamentsApi = TournamentsApi(client)
    val matchesApi = MatchesApi(client)
    val clubTeamsApi = ClubTeamsApi(client)
    val seasonsApi = SeasonsApi(client)
    val teamDocumentsApi = TeamDocumentsApi(client)
    val clubInternalTournamentsManager = ClubInternalTournamentsManager(tournamentsApi)
    val officialTournamentsApi = OfficialTournamentsApi(client)
    val officialTournamentsReadManager = OfficialTournamentsReadManager(officialTournamentsApi)
    val memberTransferConfigApi = MemberTransferConfigApi(client)
    val myTischtennisApi = MyTischtennisApi(client)
    val clickTtAccountApi = ClickTtAccountApi(client)
    val memberOrdersApi = MemberOrdersApi(client)
    val billingApi = BillingApi(client)
    val trainingCancellationApi = TrainingCancellationApi(client)
    val calendarHolidayApi = CalendarHolidayApi(client)
    /**
     * Bundles eight API wrappers. All but predefinedActivitiesApi are created inline and are not
     * referenced anywhere else here.
     */
    val diaryManager = DiaryManager(
        diaryApi = DiaryApi(client),
        participantsApi = ParticipantsApi(client),
        groupApi = GroupApi(client),
        diaryMemberActivitiesApi = DiaryMemberActivitiesApi(client),
        diaryMemberApi = DiaryMemberApi(client),
        predefinedActivitiesApi = predefinedActivitiesApi,
        accidentApi = AccidentApi(client),
        memberGroupPhotosApi = MemberGroupPhotosApi(client),
    )
    /**
     * Shared by membersManager and trainingStatsManager. It is declared before both, so neither
     * receives an uninitialized null reference.
     */
    private val trainingStatsApi = TrainingStatsApi(client)
    val membersApi = MembersApi(client)
    val membersManager = MembersManager(
        membersApi = membersApi,
        trainingGroupsApi = TrainingGroupsApi(client),
        memberActivitiesApi = MemberActivitiesApi(client),
        trainingTimesApi = TrainingTimesApi(client),
        trainingStatsApi = trainingStatsApi,
    )
    val trainingStatsManager = TrainingStatsManager(trainingStatsApi)
    /**
     * Reuses the same clubTeamsApi and matchesApi instances that are exposed above.
     */
    val scheduleManager = ScheduleManager(clubTeamsApi, matchesApi)
    val languageManager = LanguageManager(AndroidLanguageStorage(context.applicationContext))
    val sessionApi = SessionApi(client)

    /**
     * Built fresh on each call, so it reflects the token holder's current state, and each header
     * is added only when its value is non-null. For example, a set token with a null username
     * yields a one-entry map holding authcode, and both null yields an empty map.
     */
    fun diaryAuthHeaders(): Map<String, String> = buildMap {
        tokenProvider.token?.let { put("authcode", it) }
        tokenProvider.username?.let { put("userid", it) }
    }

}

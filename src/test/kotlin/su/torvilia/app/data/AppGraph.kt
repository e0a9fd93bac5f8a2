package su.torvilia.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.CopyOnWriteArrayList
import keystore.AndroidKeyStoreProvider
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import su.torvilia.app.core.AppEventBus
import su.torvilia.app.core.AppLogger
import su.torvilia.app.core.LocaleHolder
import su.torvilia.app.data.api.HttpApiClient
import su.torvilia.app.data.api.PostsApiClient
import su.torvilia.app.data.api.ProbeService
import su.torvilia.app.data.api.ProvidersApiClient
import su.torvilia.app.data.api.SubscriptionFetcher
import su.torvilia.app.data.api.SubscriptionsLoader
import su.torvilia.app.data.cache.CacheService
import su.torvilia.app.data.imported.ImportedKeysStore
import su.torvilia.app.data.imported.ImportedSubscriptionsLoader
import su.torvilia.app.data.repository.AppInfoRepositoryImpl
import su.torvilia.app.data.repository.AuthRepositoryImpl
import su.torvilia.app.data.repository.ProviderRepositoryImpl
import su.torvilia.app.data.repository.SettingsRepositoryImpl
import su.torvilia.app.data.session.SessionManager
import su.torvilia.app.data.session.SessionStore
import su.torvilia.app.data.settings.AppRoutingStore
import su.torvilia.app.data.settings.RoutingStore
import su.torvilia.app.data.settings.SettingsStore
import su.torvilia.app.data.storage.EncryptedStorage
import su.torvilia.app.data.storage.HwidProvider
import su.torvilia.app.data.storage.MasterKeyProvider
import su.torvilia.app.data.storage.StorageDirProvider
import su.torvilia.app.di.CoreModule
import su.torvilia.app.di.NetworkModule
import su.torvilia.app.i18n.LocaleService

/**
 * The server in tests: one mockwebserver per Robolectric sandbox, on the port of the app's API and
 * posts bases (xbit.api.base, xbit.posts.base), which the pom gives the test JVM so that whichever
 * class reads them first sees them. Each test sets [handler] and reads what was sent from [requests].
 */
object TestServer {
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    @Volatile var handler: (RecordedRequest) -> MockResponse = { MockResponse().setResponseCode(404) }
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handler(request).also { requests += request }
        }
        start(java.net.URI(System.getProperty("xbit.api.base")).port)
    }
    val apiBase = url("/api/client/v1")

    fun url(path: String) = server.url(path).toString()

    fun serve(handler: (RecordedRequest) -> MockResponse) {
        requests.clear()
        this.handler = handler
    }
}

fun json(body: String, code: Int = 200) = MockResponse().setResponseCode(code).setBody(body)

fun RecordedRequest.api() = body.clone().readUtf8()

/** The app's singletons, built the way the generated component builds them. */
class AppGraph(val context: Context = ApplicationProvider.getApplicationContext()) {
    init {
        TestServer.apiBase
        AndroidKeyStoreProvider.install()
    }

    val json = CoreModule.provideJson()
    val scope = CoreModule.provideApplicationScope()
    val okHttp = NetworkModule.provideOkHttpClient()
    val logger = AppLogger()
    val localeHolder = LocaleHolder()
    val storage = StorageDirProvider(context).let { EncryptedStorage(it, MasterKeyProvider(it)) }
    val hwid = HwidProvider(storage)
    val session = SessionManager(SessionStore(storage), AppEventBus(), logger, scope)
    val locale = LocaleService(context, localeHolder, json)
    val http = HttpApiClient(okHttp, hwid, localeHolder, session, json)
    val probe = ProbeService(http, logger)
    val cache = CacheService(storage)
    val providersApi = ProvidersApiClient(http, probe, logger)
    val fetcher = SubscriptionFetcher(okHttp, hwid, localeHolder)
    val importedStore = ImportedKeysStore(storage)
    val providers = ProviderRepositoryImpl(
        providersApi, SubscriptionsLoader(providersApi, fetcher, cache, locale, logger, json), importedStore,
        ImportedSubscriptionsLoader(importedStore, fetcher, locale, logger), cache, locale, logger, scope,
    )
    val auth = AuthRepositoryImpl(http, probe, session, locale, logger)
    val posts = PostsApiClient(http, probe, json, logger)
    val appInfo = AppInfoRepositoryImpl(http, probe, logger)

    fun settings() = SettingsRepositoryImpl(SettingsStore(storage, localeHolder), RoutingStore(storage), AppRoutingStore(storage))
}

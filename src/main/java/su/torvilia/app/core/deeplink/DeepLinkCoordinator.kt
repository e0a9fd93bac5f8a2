package su.torvilia.app.core.deeplink

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

import su.torvilia.app.core.AppLogger
import su.torvilia.app.data.provider.ProviderListCoordinator
import su.torvilia.app.data.session.SessionManager
import su.torvilia.app.domain.usecase.RequireAccountUseCase

/**
 * Роутит отложенные `xbit://`-линки из [DeepLinkQueue] — **как только**
 * известен режим сессии (вошедший или гость), не раньше.
 *
 *  - `ImportKey` → импорт ключа.
 *  - `AddProvider` с `link` у незалогиненного → импорт ключа.
 *  - `AddProvider` без `link` у незалогиненного → `requireAccountUseCase()`,
 *    линк остаётся в очереди.
 *  - `AddProvider` у вошедшего → `addProviderById`.
 */
@Singleton
class DeepLinkCoordinator @Inject constructor(
    private val queue: DeepLinkQueue,
    private val sessionManager: SessionManager,
    private val providerList: ProviderListCoordinator,
    private val requireAccountUseCase: RequireAccountUseCase,
    private val logger: AppLogger,
    private val scope: CoroutineScope,
) {
    /**
     * Guards against a second collector, which would route and consume the same pending link
     * twice.
     */
    private var job: Job? = null

    /** Запускает обработку; повторные вызовы игнорируются. */
    fun start() {
        if (job != null) return
        job = scope.launch {
            // Re-evaluates whenever the session state or the queue changes. Repeated identical
            // triples are dropped, so an unchanged guest state with the same pending add-link does
            // not call requireAccountUseCase again.
            combine(sessionManager.authenticated, sessionManager.isGuest, queue.pending) { auth, guest, link -> Triple(auth, guest, link) }
                .distinctUntilChanged()
                .collect { (auth, guest, link) ->
                    if (link == null || (!auth && !guest)) return@collect
                    // Neither authenticated nor guest means the session mode is not yet known. The
                    // link stays queued until it is.
                    when (link) {
                        is DeepLink.AddProvider -> {
                            // Незалогиненный с ключом в ?link= импортирует его,
                            // вошедший добавляет провайдера по серверному id.
                            if (!auth && link.link != null) {
                                // The guest's key is imported through handle, which branches on
                                // its own read of isAuthenticated.
                                queue.consume { handle(it) }
                            } else if (!auth) {
                                // серверный id у незалогиненного: требуется аккаунт,
                                // линк не потребляется.
                                requireAccountUseCase()
                            } else {
                                queue.consume { handle(it) }
                            }
                        }
                        is DeepLink.ImportKey -> queue.consume { handle(it) }
                    }
                }
        }
    }

    /** Останавливает обработку при очистке сессии; следующий [start] запускает её снова. */
    fun stop() {
        job?.cancel()
        job = null
    }

    /**
     * The branch is chosen by the current sessionManager.isAuthenticated, not the value the
     * collector saw.
     */
    private suspend fun handle(link: DeepLink) {
        when (link) {
            is DeepLink.AddProvider -> {
                // add-диплинк с ключом в ?link= у невошедшего импортируется, как IMPORT.
                val blob = link.link
                // A signed-in user's ?link= is ignored, and only the provider id is used.
                if (blob != null && !sessionManager.isAuthenticated()) {
                    logger.info("deeplink", "import_key")
                    providerList.importKey(blob)
                } else {
                    // Вошедший: добавление провайдера по серверному id.
                    logger.info("deeplink", "add_provider", "provider_id=${link.providerId}")
                    providerList.addProviderById(link.providerId)
                }
            }
            is DeepLink.ImportKey -> {
                logger.info("deeplink", "import_key")
                providerList.importKey(link.link)
            }
        }
    }
}

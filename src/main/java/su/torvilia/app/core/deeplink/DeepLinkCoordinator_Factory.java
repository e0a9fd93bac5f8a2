/*
 * Builds DeepLinkCoordinator objects for Dagger from six providers, including a DeepLinkQueue,
 * whose factory sits in this package, and a coroutine scope. create stores the providers
 * untouched. Each get() resolves all six and passes them to newInstance, which calls the
 * constructor. AppBootstrap_Factory accepts a DeepLinkCoordinator among its inputs.
 */
package su.torvilia.app.core.deeplink;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

import su.torvilia.app.core.AppLogger;
import su.torvilia.app.data.provider.ProviderListCoordinator;
import su.torvilia.app.data.session.SessionManager;
import su.torvilia.app.domain.usecase.RequireAccountUseCase;

/**
 * Caches nothing, so each get() returns a fresh coordinator. The queue and other inputs may still
 * be shared if their providers return shared objects.
 */
public final class DeepLinkCoordinator_Factory implements Factory<DeepLinkCoordinator> {
  private final Provider<DeepLinkQueue> queueProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<ProviderListCoordinator> providerListProvider;

  private final Provider<RequireAccountUseCase> requireAccountUseCaseProvider;

  private final Provider<AppLogger> loggerProvider;

  private final Provider<CoroutineScope> scopeProvider;

  /**
   * Private, so construction goes through create; no provider is read here.
   */
  private DeepLinkCoordinator_Factory(Provider<DeepLinkQueue> queueProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<ProviderListCoordinator> providerListProvider,
      Provider<RequireAccountUseCase> requireAccountUseCaseProvider,
      Provider<AppLogger> loggerProvider, Provider<CoroutineScope> scopeProvider) {
    this.queueProvider = queueProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.providerListProvider = providerListProvider;
    this.requireAccountUseCaseProvider = requireAccountUseCaseProvider;
    this.loggerProvider = loggerProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public DeepLinkCoordinator get() {
    // Arguments resolve left to right, from queueProvider to scopeProvider. An exception from any
    // provider ends the call before the coordinator is built.
    return newInstance(queueProvider.get(), sessionManagerProvider.get(), providerListProvider.get(), requireAccountUseCaseProvider.get(), loggerProvider.get(), scopeProvider.get());
  }

  public static DeepLinkCoordinator_Factory create(Provider<DeepLinkQueue> queueProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<ProviderListCoordinator> providerListProvider,
      Provider<RequireAccountUseCase> requireAccountUseCaseProvider,
      Provider<AppLogger> loggerProvider, Provider<CoroutineScope> scopeProvider) {
    return new DeepLinkCoordinator_Factory(queueProvider, sessionManagerProvider, providerListProvider, requireAccountUseCaseProvider, loggerProvider, scopeProvider);
  }

  /**
   * Skips the providers for callers that already hold resolved objects; get() delegates here.
   */
  public static DeepLinkCoordinator newInstance(DeepLinkQueue queue,
      SessionManager sessionManager, ProviderListCoordinator providerList,
      RequireAccountUseCase requireAccountUseCase, AppLogger logger, CoroutineScope scope) {
    return new DeepLinkCoordinator(queue, sessionManager, providerList, requireAccountUseCase, logger, scope);
  }
}

/*
 * Builds ConnectionBootstrap, which has the longest dependency list in this set: a
 * ConnectionStore, SettingsStore, SessionManager, CacheService, ProviderSelection,
 * ProviderListCoordinator and GetSubscriptionsUseCase. These span the connection, settings,
 * session, cache, provider and domain packages. As with the other factories, create stores seven
 * providers, get resolves them in declared order, and newInstance calls the constructor with the
 * values. The ConnectionStore and CacheService providers may be backed by their own factories,
 * ConnectionStore_Factory and CacheService_Factory, but that binding is chosen by the graph and
 * not here.
 */
package su.torvilia.app.data.connection;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.data.cache.CacheService;
import su.torvilia.app.data.provider.ProviderListCoordinator;
import su.torvilia.app.data.provider.ProviderSelection;
import su.torvilia.app.data.session.SessionManager;
import su.torvilia.app.data.settings.SettingsStore;
import su.torvilia.app.domain.usecase.GetSubscriptionsUseCase;

public final class ConnectionBootstrap_Factory implements Factory<ConnectionBootstrap> {
  private final Provider<ConnectionStore> storeProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<CacheService> cacheProvider;

  private final Provider<ProviderSelection> selectionProvider;

  private final Provider<ProviderListCoordinator> providerListProvider;

  private final Provider<GetSubscriptionsUseCase> getSubscriptionsUseCaseProvider;

  /**
   * All seven providers are kept unresolved, and none is touched until get runs, so building the
   * factory never triggers construction of the dependencies.
   */
  private ConnectionBootstrap_Factory(Provider<ConnectionStore> storeProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<CacheService> cacheProvider,
      Provider<ProviderSelection> selectionProvider,
      Provider<ProviderListCoordinator> providerListProvider,
      Provider<GetSubscriptionsUseCase> getSubscriptionsUseCaseProvider) {
    this.storeProvider = storeProvider;
    this.settingsStoreProvider = settingsStoreProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.cacheProvider = cacheProvider;
    this.selectionProvider = selectionProvider;
    this.providerListProvider = providerListProvider;
    this.getSubscriptionsUseCaseProvider = getSubscriptionsUseCaseProvider;
  }

  @Override
  public ConnectionBootstrap get() {
    // Seven lookups per call, in the order store, settings, session, cache, selection, provider
    // list, use case; if one provider throws, the providers after it are not called and no
    // bootstrap is built.
    return newInstance(storeProvider.get(), settingsStoreProvider.get(), sessionManagerProvider.get(), cacheProvider.get(), selectionProvider.get(), providerListProvider.get(), getSubscriptionsUseCaseProvider.get());
  }

  public static ConnectionBootstrap_Factory create(Provider<ConnectionStore> storeProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<CacheService> cacheProvider,
      Provider<ProviderSelection> selectionProvider,
      Provider<ProviderListCoordinator> providerListProvider,
      Provider<GetSubscriptionsUseCase> getSubscriptionsUseCaseProvider) {
    return new ConnectionBootstrap_Factory(storeProvider, settingsStoreProvider, sessionManagerProvider, cacheProvider, selectionProvider, providerListProvider, getSubscriptionsUseCaseProvider);
  }

  /**
   * Takes ready objects, so callers can build a ConnectionBootstrap without any providers; each
   * argument is passed through unchanged, in the same order get uses.
   */
  public static ConnectionBootstrap newInstance(ConnectionStore store,
      SettingsStore settingsStore, SessionManager sessionManager, CacheService cache,
      ProviderSelection selection, ProviderListCoordinator providerList,
      GetSubscriptionsUseCase getSubscriptionsUseCase) {
    return new ConnectionBootstrap(store, settingsStore, sessionManager, cache, selection, providerList, getSubscriptionsUseCase);
  }
}

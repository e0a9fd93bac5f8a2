/*
 * Builds AutoUpdater objects for Dagger from seven providers, among them two subscription loaders,
 * an imported-key store, the event bus and a coroutine scope. create only stores the providers.
 * Each get() resolves all seven once and passes them to newInstance, which invokes the AutoUpdater
 * constructor. AppBootstrap_Factory takes an AutoUpdater as one of its inputs, so this type sits
 * beneath the bootstrap in the object graph.
 */
package su.torvilia.app.core;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

import su.torvilia.app.data.api.SubscriptionsLoader;
import su.torvilia.app.data.cache.CacheService;
import su.torvilia.app.data.imported.ImportedKeysStore;
import su.torvilia.app.data.imported.ImportedSubscriptionsLoader;
import su.torvilia.app.data.session.SessionManager;

/**
 * Caches no instance, so every get() yields a separate AutoUpdater.
 */
public final class AutoUpdater_Factory implements Factory<AutoUpdater> {
  private final Provider<CacheService> cacheProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<SubscriptionsLoader> subscriptionsLoaderProvider;

  private final Provider<ImportedKeysStore> importedStoreProvider;

  private final Provider<ImportedSubscriptionsLoader> importedLoaderProvider;

  private final Provider<AppEventBus> eventBusProvider;

  private final Provider<CoroutineScope> scopeProvider;

  /**
   * Only create calls this constructor, and it resolves none of the providers it stores.
   */
  private AutoUpdater_Factory(Provider<CacheService> cacheProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<SubscriptionsLoader> subscriptionsLoaderProvider,
      Provider<ImportedKeysStore> importedStoreProvider,
      Provider<ImportedSubscriptionsLoader> importedLoaderProvider,
      Provider<AppEventBus> eventBusProvider, Provider<CoroutineScope> scopeProvider) {
    this.cacheProvider = cacheProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.subscriptionsLoaderProvider = subscriptionsLoaderProvider;
    this.importedStoreProvider = importedStoreProvider;
    this.importedLoaderProvider = importedLoaderProvider;
    this.eventBusProvider = eventBusProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public AutoUpdater get() {
    // Providers resolve left to right, cacheProvider first and scopeProvider last. If one throws,
    // the later ones are not asked and nothing is constructed.
    return newInstance(cacheProvider.get(), sessionManagerProvider.get(), subscriptionsLoaderProvider.get(), importedStoreProvider.get(), importedLoaderProvider.get(), eventBusProvider.get(), scopeProvider.get());
  }

  public static AutoUpdater_Factory create(Provider<CacheService> cacheProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<SubscriptionsLoader> subscriptionsLoaderProvider,
      Provider<ImportedKeysStore> importedStoreProvider,
      Provider<ImportedSubscriptionsLoader> importedLoaderProvider,
      Provider<AppEventBus> eventBusProvider, Provider<CoroutineScope> scopeProvider) {
    return new AutoUpdater_Factory(cacheProvider, sessionManagerProvider, subscriptionsLoaderProvider, importedStoreProvider, importedLoaderProvider, eventBusProvider, scopeProvider);
  }

  /**
   * Lets a caller supply ready objects directly; the argument order must match both get() and the
   * AutoUpdater constructor.
   */
  public static AutoUpdater newInstance(CacheService cache, SessionManager sessionManager,
      SubscriptionsLoader subscriptionsLoader, ImportedKeysStore importedStore,
      ImportedSubscriptionsLoader importedLoader, AppEventBus eventBus, CoroutineScope scope) {
    return new AutoUpdater(cache, sessionManager, subscriptionsLoader, importedStore, importedLoader, eventBus, scope);
  }
}

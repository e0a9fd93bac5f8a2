/*
 * Assembles ProviderRepositoryImpl for Dagger from eight providers: the providers API client,
 * subscription loader, imported key store and loader, cache, locale service, logger and a
 * coroutine scope. create captures the providers, get resolves each of them once per call, and
 * newInstance forwards the values in the same order to the repository constructor. The factory
 * holds no built repository, so any single-instance behaviour must come from the providers or the
 * graph around them.
 */
package su.torvilia.app.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

import su.torvilia.app.core.AppLogger;
import su.torvilia.app.data.api.ProvidersApiClient;
import su.torvilia.app.data.api.SubscriptionsLoader;
import su.torvilia.app.data.cache.CacheService;
import su.torvilia.app.data.imported.ImportedKeysStore;
import su.torvilia.app.data.imported.ImportedSubscriptionsLoader;
import su.torvilia.app.i18n.LocaleService;

public final class ProviderRepositoryImpl_Factory implements Factory<ProviderRepositoryImpl> {
  private final Provider<ProvidersApiClient> providersApiProvider;

  private final Provider<SubscriptionsLoader> subscriptionsLoaderProvider;

  private final Provider<ImportedKeysStore> importedStoreProvider;

  private final Provider<ImportedSubscriptionsLoader> importedLoaderProvider;

  private final Provider<CacheService> cacheProvider;

  private final Provider<LocaleService> localeProvider;

  private final Provider<AppLogger> loggerProvider;

  /**
   * Passed to the repository constructor as the applicationScope argument in newInstance.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private ProviderRepositoryImpl_Factory(Provider<ProvidersApiClient> providersApiProvider,
      Provider<SubscriptionsLoader> subscriptionsLoaderProvider,
      Provider<ImportedKeysStore> importedStoreProvider,
      Provider<ImportedSubscriptionsLoader> importedLoaderProvider,
      Provider<CacheService> cacheProvider, Provider<LocaleService> localeProvider,
      Provider<AppLogger> loggerProvider, Provider<CoroutineScope> scopeProvider) {
    this.providersApiProvider = providersApiProvider;
    this.subscriptionsLoaderProvider = subscriptionsLoaderProvider;
    this.importedStoreProvider = importedStoreProvider;
    this.importedLoaderProvider = importedLoaderProvider;
    this.cacheProvider = cacheProvider;
    this.localeProvider = localeProvider;
    this.loggerProvider = loggerProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public ProviderRepositoryImpl get() {
    // Each provider's get runs exactly once per call, from left to right; if one throws, the later
    // providers are not consulted and no repository is built.
    return newInstance(providersApiProvider.get(), subscriptionsLoaderProvider.get(), importedStoreProvider.get(), importedLoaderProvider.get(), cacheProvider.get(), localeProvider.get(), loggerProvider.get(), scopeProvider.get());
  }

  public static ProviderRepositoryImpl_Factory create(
      Provider<ProvidersApiClient> providersApiProvider,
      Provider<SubscriptionsLoader> subscriptionsLoaderProvider,
      Provider<ImportedKeysStore> importedStoreProvider,
      Provider<ImportedSubscriptionsLoader> importedLoaderProvider,
      Provider<CacheService> cacheProvider, Provider<LocaleService> localeProvider,
      Provider<AppLogger> loggerProvider, Provider<CoroutineScope> scopeProvider) {
    return new ProviderRepositoryImpl_Factory(providersApiProvider, subscriptionsLoaderProvider, importedStoreProvider, importedLoaderProvider, cacheProvider, localeProvider, loggerProvider, scopeProvider);
  }

  /**
   * All eight parameter types differ, so a misordered argument fails to compile rather than
   * passing the wrong dependency.
   */
  public static ProviderRepositoryImpl newInstance(ProvidersApiClient providersApi,
      SubscriptionsLoader subscriptionsLoader, ImportedKeysStore importedStore,
      ImportedSubscriptionsLoader importedLoader, CacheService cache, LocaleService localeService,
      AppLogger logger, CoroutineScope applicationScope) {
    return new ProviderRepositoryImpl(providersApi, subscriptionsLoader, importedStore, importedLoader, cache, localeService, logger, applicationScope);
  }
}

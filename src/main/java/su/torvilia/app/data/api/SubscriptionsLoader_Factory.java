/*
 * Assembles SubscriptionsLoader from a ProvidersApiClient and a SubscriptionFetcher, together with
 * a CacheService, LocaleService, AppLogger and Json. Dagger calls create once with six providers
 * and calls get whenever a loader is requested. get resolves each provider in order and forwards
 * the results to newInstance. Because ProvidersApiClient in turn needs HttpApiClient and
 * ProbeService, one get call here may cause those factories to run too, depending on how the
 * providers are bound.
 */
package su.torvilia.app.data.api;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import su.torvilia.app.core.AppLogger;
import su.torvilia.app.data.cache.CacheService;
import su.torvilia.app.i18n.LocaleService;

public final class SubscriptionsLoader_Factory implements Factory<SubscriptionsLoader> {
  private final Provider<ProvidersApiClient> providersApiProvider;

  private final Provider<SubscriptionFetcher> fetcherProvider;

  private final Provider<CacheService> cacheProvider;

  private final Provider<LocaleService> localeProvider;

  private final Provider<AppLogger> loggerProvider;

  private final Provider<Json> jsonProvider;

  private SubscriptionsLoader_Factory(Provider<ProvidersApiClient> providersApiProvider,
      Provider<SubscriptionFetcher> fetcherProvider, Provider<CacheService> cacheProvider,
      Provider<LocaleService> localeProvider, Provider<AppLogger> loggerProvider,
      Provider<Json> jsonProvider) {
    this.providersApiProvider = providersApiProvider;
    this.fetcherProvider = fetcherProvider;
    this.cacheProvider = cacheProvider;
    this.localeProvider = localeProvider;
    this.loggerProvider = loggerProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public SubscriptionsLoader get() {
    // Each call performs six provider lookups, left to right, and yields a new loader; nothing is
    // memoized in this factory.
    return newInstance(providersApiProvider.get(), fetcherProvider.get(), cacheProvider.get(), localeProvider.get(), loggerProvider.get(), jsonProvider.get());
  }

  public static SubscriptionsLoader_Factory create(
      Provider<ProvidersApiClient> providersApiProvider,
      Provider<SubscriptionFetcher> fetcherProvider, Provider<CacheService> cacheProvider,
      Provider<LocaleService> localeProvider, Provider<AppLogger> loggerProvider,
      Provider<Json> jsonProvider) {
    return new SubscriptionsLoader_Factory(providersApiProvider, fetcherProvider, cacheProvider, localeProvider, loggerProvider, jsonProvider);
  }

  /**
   * The localeService parameter takes a LocaleService from the i18n package, a different type from
   * the LocaleHolder used by the HTTP-level factories.
   */
  public static SubscriptionsLoader newInstance(ProvidersApiClient providersApi,
      SubscriptionFetcher fetcher, CacheService cache, LocaleService localeService,
      AppLogger logger, Json json) {
    return new SubscriptionsLoader(providersApi, fetcher, cache, localeService, logger, json);
  }
}

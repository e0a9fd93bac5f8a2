/*
 * Supplies ImportedSubscriptionsLoader objects for Dagger from four held providers. create stores
 * the providers; get() asks each one for a value and hands the four results to newInstance, which
 * just calls the constructor. The factory keeps no state besides the providers, so two calls to
 * get() run the constructor twice. Whether the loader shares a store or logger with other objects
 * depends on what those providers return.
 */
package su.torvilia.app.data.imported;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.core.AppLogger;
import su.torvilia.app.data.api.SubscriptionFetcher;
import su.torvilia.app.i18n.LocaleService;

public final class ImportedSubscriptionsLoader_Factory implements Factory<ImportedSubscriptionsLoader> {
  private final Provider<ImportedKeysStore> storeProvider;

  private final Provider<SubscriptionFetcher> fetcherProvider;

  private final Provider<LocaleService> localeProvider;

  private final Provider<AppLogger> loggerProvider;

  private ImportedSubscriptionsLoader_Factory(Provider<ImportedKeysStore> storeProvider,
      Provider<SubscriptionFetcher> fetcherProvider, Provider<LocaleService> localeProvider,
      Provider<AppLogger> loggerProvider) {
    this.storeProvider = storeProvider;
    this.fetcherProvider = fetcherProvider;
    this.localeProvider = localeProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public ImportedSubscriptionsLoader get() {
    // Java evaluates the arguments left to right, so the store is fetched first and the logger
    // last; if one provider throws, the later ones are never asked and no loader is built.
    return newInstance(storeProvider.get(), fetcherProvider.get(), localeProvider.get(), loggerProvider.get());
  }

  public static ImportedSubscriptionsLoader_Factory create(
      Provider<ImportedKeysStore> storeProvider, Provider<SubscriptionFetcher> fetcherProvider,
      Provider<LocaleService> localeProvider, Provider<AppLogger> loggerProvider) {
    return new ImportedSubscriptionsLoader_Factory(storeProvider, fetcherProvider, localeProvider, loggerProvider);
  }

  public static ImportedSubscriptionsLoader newInstance(ImportedKeysStore store,
      SubscriptionFetcher fetcher, LocaleService localeService, AppLogger logger) {
    return new ImportedSubscriptionsLoader(store, fetcher, localeService, logger);
  }
}

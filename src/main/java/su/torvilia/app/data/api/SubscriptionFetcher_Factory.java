/*
 * Builds SubscriptionFetcher from three providers: an OkHttpClient, a HwidProvider and a
 * LocaleHolder. These are the same first three dependencies the HttpApiClient factory takes, but
 * without a SessionManager or Json. create holds the providers, and get resolves them each time
 * and passes them to newInstance.
 */
package su.torvilia.app.data.api;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import su.torvilia.app.core.LocaleHolder;
import su.torvilia.app.data.storage.HwidProvider;

public final class SubscriptionFetcher_Factory implements Factory<SubscriptionFetcher> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<HwidProvider> hwidProvider;

  private final Provider<LocaleHolder> localeHolderProvider;

  private SubscriptionFetcher_Factory(Provider<OkHttpClient> clientProvider,
      Provider<HwidProvider> hwidProvider, Provider<LocaleHolder> localeHolderProvider) {
    this.clientProvider = clientProvider;
    this.hwidProvider = hwidProvider;
    this.localeHolderProvider = localeHolderProvider;
  }

  @Override
  public SubscriptionFetcher get() {
    // Resolution order is client, hwid, then locale holder, matching the constructor's parameter
    // order; a new fetcher comes back on every call.
    return newInstance(clientProvider.get(), hwidProvider.get(), localeHolderProvider.get());
  }

  public static SubscriptionFetcher_Factory create(Provider<OkHttpClient> clientProvider,
      Provider<HwidProvider> hwidProvider, Provider<LocaleHolder> localeHolderProvider) {
    return new SubscriptionFetcher_Factory(clientProvider, hwidProvider, localeHolderProvider);
  }

  /**
   * Callable directly with objects that are already built; it does nothing besides the constructor
   * call.
   */
  public static SubscriptionFetcher newInstance(OkHttpClient client, HwidProvider hwidProvider,
      LocaleHolder localeHolder) {
    return new SubscriptionFetcher(client, hwidProvider, localeHolder);
  }
}

/*
 * Builds HttpApiClient instances for Dagger from five providers: an OkHttpClient, HwidProvider,
 * LocaleHolder, SessionManager and a kotlinx Json instance. The graph calls create once with the
 * providers and then calls get whenever a client is needed. get resolves every provider in
 * parameter order and hands the results to newInstance, which is the single place the constructor
 * is called. newInstance can also be called directly with ready objects, skipping the providers.
 */
package su.torvilia.app.data.api;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import su.torvilia.app.core.LocaleHolder;
import su.torvilia.app.data.session.SessionManager;
import su.torvilia.app.data.storage.HwidProvider;

public final class HttpApiClient_Factory implements Factory<HttpApiClient> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<HwidProvider> hwidProvider;

  private final Provider<LocaleHolder> localeHolderProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<Json> jsonProvider;

  /**
   * Private, so factories come only from create; the fields keep the providers rather than their
   * values, so each get sees whatever the providers return at that moment.
   */
  private HttpApiClient_Factory(Provider<OkHttpClient> clientProvider,
      Provider<HwidProvider> hwidProvider, Provider<LocaleHolder> localeHolderProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.hwidProvider = hwidProvider;
    this.localeHolderProvider = localeHolderProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public HttpApiClient get() {
    // Each call asks every provider again, left to right, and constructs a new HttpApiClient; this
    // class itself caches nothing.
    return newInstance(clientProvider.get(), hwidProvider.get(), localeHolderProvider.get(), sessionManagerProvider.get(), jsonProvider.get());
  }

  public static HttpApiClient_Factory create(Provider<OkHttpClient> clientProvider,
      Provider<HwidProvider> hwidProvider, Provider<LocaleHolder> localeHolderProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<Json> jsonProvider) {
    return new HttpApiClient_Factory(clientProvider, hwidProvider, localeHolderProvider, sessionManagerProvider, jsonProvider);
  }

  public static HttpApiClient newInstance(OkHttpClient client, HwidProvider hwidProvider,
      LocaleHolder localeHolder, SessionManager sessionManager, Json json) {
    return new HttpApiClient(client, hwidProvider, localeHolder, sessionManager, json);
  }
}

/*
 * Produces ProvidersApiClient for Dagger from providers of HttpApiClient, ProbeService and
 * AppLogger. get resolves the three providers in declared order and calls newInstance, the single
 * constructor call site, so every call results in a new client object.
 */
package su.torvilia.app.data.api;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.core.AppLogger;

public final class ProvidersApiClient_Factory implements Factory<ProvidersApiClient> {
  private final Provider<HttpApiClient> clientProvider;

  private final Provider<ProbeService> probeProvider;

  private final Provider<AppLogger> loggerProvider;

  /**
   * The private constructor keeps create as the entry point; the stored providers are resolved
   * only when get runs, not here.
   */
  private ProvidersApiClient_Factory(Provider<HttpApiClient> clientProvider,
      Provider<ProbeService> probeProvider, Provider<AppLogger> loggerProvider) {
    this.clientProvider = clientProvider;
    this.probeProvider = probeProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public ProvidersApiClient get() {
    return newInstance(clientProvider.get(), probeProvider.get(), loggerProvider.get());
  }

  public static ProvidersApiClient_Factory create(Provider<HttpApiClient> clientProvider,
      Provider<ProbeService> probeProvider, Provider<AppLogger> loggerProvider) {
    return new ProvidersApiClient_Factory(clientProvider, probeProvider, loggerProvider);
  }

  public static ProvidersApiClient newInstance(HttpApiClient client, ProbeService probe,
      AppLogger logger) {
    return new ProvidersApiClient(client, probe, logger);
  }
}

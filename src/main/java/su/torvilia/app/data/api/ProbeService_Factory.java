/*
 * Wires ProbeService from an HttpApiClient provider and an AppLogger provider: create captures
 * both, get resolves them on each call, and newInstance runs the constructor.
 */
package su.torvilia.app.data.api;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.core.AppLogger;

public final class ProbeService_Factory implements Factory<ProbeService> {
  private final Provider<HttpApiClient> clientProvider;

  private final Provider<AppLogger> loggerProvider;

  private ProbeService_Factory(Provider<HttpApiClient> clientProvider,
      Provider<AppLogger> loggerProvider) {
    this.clientProvider = clientProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public ProbeService get() {
    // Two get calls give two distinct ProbeService objects, though their client and logger may be
    // shared if the providers return the same ones.
    return newInstance(clientProvider.get(), loggerProvider.get());
  }

  public static ProbeService_Factory create(Provider<HttpApiClient> clientProvider,
      Provider<AppLogger> loggerProvider) {
    return new ProbeService_Factory(clientProvider, loggerProvider);
  }

  public static ProbeService newInstance(HttpApiClient client, AppLogger logger) {
    return new ProbeService(client, logger);
  }
}

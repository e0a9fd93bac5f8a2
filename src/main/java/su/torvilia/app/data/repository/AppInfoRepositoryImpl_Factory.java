/*
 * Builds AppInfoRepositoryImpl objects for Dagger's dependency graph. create stores three
 * providers, and get pulls one value from each and hands them to newInstance, which calls the
 * constructor. The factory keeps no instance, so every get call constructs a new repository.
 */
package su.torvilia.app.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.core.AppLogger;
import su.torvilia.app.data.api.HttpApiClient;
import su.torvilia.app.data.api.ProbeService;

public final class AppInfoRepositoryImpl_Factory implements Factory<AppInfoRepositoryImpl> {
  private final Provider<HttpApiClient> clientProvider;

  private final Provider<ProbeService> probeProvider;

  private final Provider<AppLogger> loggerProvider;

  /**
   * Private, so create is the only way to build this factory; the providers are stored as given,
   * with no null check.
   */
  private AppInfoRepositoryImpl_Factory(Provider<HttpApiClient> clientProvider,
      Provider<ProbeService> probeProvider, Provider<AppLogger> loggerProvider) {
    this.clientProvider = clientProvider;
    this.probeProvider = probeProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public AppInfoRepositoryImpl get() {
    // Java evaluates arguments left to right, so the client provider is queried first and the
    // logger provider last.
    return newInstance(clientProvider.get(), probeProvider.get(), loggerProvider.get());
  }

  public static AppInfoRepositoryImpl_Factory create(Provider<HttpApiClient> clientProvider,
      Provider<ProbeService> probeProvider, Provider<AppLogger> loggerProvider) {
    return new AppInfoRepositoryImpl_Factory(clientProvider, probeProvider, loggerProvider);
  }

  public static AppInfoRepositoryImpl newInstance(HttpApiClient client, ProbeService probeService,
      AppLogger logger) {
    return new AppInfoRepositoryImpl(client, probeService, logger);
  }
}

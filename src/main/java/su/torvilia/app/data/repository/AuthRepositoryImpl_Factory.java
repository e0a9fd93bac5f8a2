/*
 * Supplies AuthRepositoryImpl instances to Dagger by holding five providers. On each get it asks
 * every provider for a value and passes the results to newInstance in constructor order. Nothing
 * is cached here, so repeated get calls build separate repositories; whether the session manager,
 * locale service and other inputs are shared depends on how their providers are scoped.
 */
package su.torvilia.app.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.core.AppLogger;
import su.torvilia.app.data.api.HttpApiClient;
import su.torvilia.app.data.api.ProbeService;
import su.torvilia.app.data.session.SessionManager;
import su.torvilia.app.i18n.LocaleService;

public final class AuthRepositoryImpl_Factory implements Factory<AuthRepositoryImpl> {
  private final Provider<HttpApiClient> clientProvider;

  private final Provider<ProbeService> probeProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<LocaleService> localeProvider;

  private final Provider<AppLogger> loggerProvider;

  private AuthRepositoryImpl_Factory(Provider<HttpApiClient> clientProvider,
      Provider<ProbeService> probeProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<LocaleService> localeProvider, Provider<AppLogger> loggerProvider) {
    this.clientProvider = clientProvider;
    this.probeProvider = probeProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.localeProvider = localeProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public AuthRepositoryImpl get() {
    // Arguments are evaluated left to right, so the providers are queried as client, probe,
    // session manager, locale, logger; an exception from any of them stops the call before the
    // constructor runs.
    return newInstance(clientProvider.get(), probeProvider.get(), sessionManagerProvider.get(), localeProvider.get(), loggerProvider.get());
  }

  public static AuthRepositoryImpl_Factory create(Provider<HttpApiClient> clientProvider,
      Provider<ProbeService> probeProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<LocaleService> localeProvider, Provider<AppLogger> loggerProvider) {
    return new AuthRepositoryImpl_Factory(clientProvider, probeProvider, sessionManagerProvider, localeProvider, loggerProvider);
  }

  /**
   * Static, so callers that already hold the dependencies can build the repository without
   * wrapping them in providers.
   */
  public static AuthRepositoryImpl newInstance(HttpApiClient client, ProbeService probeService,
      SessionManager sessionManager, LocaleService localeService, AppLogger logger) {
    return new AuthRepositoryImpl(client, probeService, sessionManager, localeService, logger);
  }
}

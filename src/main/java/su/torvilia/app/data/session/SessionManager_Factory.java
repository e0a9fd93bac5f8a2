/*
 * Provides SessionManager to Dagger by combining a session store, an app event bus, a logger and a
 * coroutine scope. create keeps the four providers, get resolves them left to right, and
 * newInstance calls the constructor with them. Each get therefore produces a separate manager
 * unless the graph caches the result elsewhere.
 */
package su.torvilia.app.data.session;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

import su.torvilia.app.core.AppEventBus;
import su.torvilia.app.core.AppLogger;

public final class SessionManager_Factory implements Factory<SessionManager> {
  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<AppEventBus> eventBusProvider;

  private final Provider<AppLogger> loggerProvider;

  /**
   * The scope reaches the manager as its applicationScope parameter; this factory only forwards it
   * and starts or cancels nothing on it.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private SessionManager_Factory(Provider<SessionStore> sessionStoreProvider,
      Provider<AppEventBus> eventBusProvider, Provider<AppLogger> loggerProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.sessionStoreProvider = sessionStoreProvider;
    this.eventBusProvider = eventBusProvider;
    this.loggerProvider = loggerProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public SessionManager get() {
    return newInstance(sessionStoreProvider.get(), eventBusProvider.get(), loggerProvider.get(), scopeProvider.get());
  }

  public static SessionManager_Factory create(Provider<SessionStore> sessionStoreProvider,
      Provider<AppEventBus> eventBusProvider, Provider<AppLogger> loggerProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new SessionManager_Factory(sessionStoreProvider, eventBusProvider, loggerProvider, scopeProvider);
  }

  public static SessionManager newInstance(SessionStore sessionStore, AppEventBus eventBus,
      AppLogger logger, CoroutineScope applicationScope) {
    return new SessionManager(sessionStore, eventBus, logger, applicationScope);
  }
}

/*
 * Dagger factory that builds an AppUpdateManager from a Context, an OkHttpClient, an AppLogger and
 * a CoroutineScope, each held as a provider. create() only records the four providers; get()
 * resolves them all in constructor order and passes the values to newInstance, which calls the
 * constructor directly.
 */
package su.torvilia.app.data.update;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;

import su.torvilia.app.core.AppLogger;

public final class AppUpdateManager_Factory implements Factory<AppUpdateManager> {
  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<AppLogger> loggerProvider;

  /**
   * CoroutineScope is the same type CoreModule_ProvideApplicationScopeFactory supplies; which
   * scope arrives here is decided by the binding behind this provider.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private AppUpdateManager_Factory(Provider<Context> contextProvider,
      Provider<OkHttpClient> clientProvider, Provider<AppLogger> loggerProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
    this.loggerProvider = loggerProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public AppUpdateManager get() {
    // If any provider throws, the exception propagates and no AppUpdateManager is constructed.
    return newInstance(contextProvider.get(), clientProvider.get(), loggerProvider.get(), scopeProvider.get());
  }

  public static AppUpdateManager_Factory create(Provider<Context> contextProvider,
      Provider<OkHttpClient> clientProvider, Provider<AppLogger> loggerProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new AppUpdateManager_Factory(contextProvider, clientProvider, loggerProvider, scopeProvider);
  }

  /**
   * Static so component code holding already resolved values can build the manager without any
   * provider.
   */
  public static AppUpdateManager newInstance(Context context, OkHttpClient client,
      AppLogger logger, CoroutineScope scope) {
    return new AppUpdateManager(context, client, logger, scope);
  }
}

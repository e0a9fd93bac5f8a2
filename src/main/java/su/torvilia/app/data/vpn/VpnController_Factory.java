/*
 * Dagger factory that builds a VpnController from an application Context, a CoroutineScope, an
 * AppLogger, a LocaleService and a NodeLoadCoordinator. create() captures the five providers
 * without calling them; get() resolves them in constructor order and hands the values to
 * newInstance. ServerPinger_Factory takes VpnController as an input, so this type sits beneath
 * ServerPinger in the object graph.
 */
package su.torvilia.app.data.vpn;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

import su.torvilia.app.core.AppLogger;
import su.torvilia.app.data.provider.NodeLoadCoordinator;
import su.torvilia.app.i18n.LocaleService;

public final class VpnController_Factory implements Factory<VpnController> {
  private final Provider<Context> appContextProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<AppLogger> loggerProvider;

  private final Provider<LocaleService> localeProvider;

  /**
   * Supplies the value passed as the constructor's nodeLoads argument.
   */
  private final Provider<NodeLoadCoordinator> nodeLoadsProvider;

  private VpnController_Factory(Provider<Context> appContextProvider,
      Provider<CoroutineScope> scopeProvider, Provider<AppLogger> loggerProvider,
      Provider<LocaleService> localeProvider, Provider<NodeLoadCoordinator> nodeLoadsProvider) {
    this.appContextProvider = appContextProvider;
    this.scopeProvider = scopeProvider;
    this.loggerProvider = loggerProvider;
    this.localeProvider = localeProvider;
    this.nodeLoadsProvider = nodeLoadsProvider;
  }

  @Override
  public VpnController get() {
    // The factory holds no controller, so every call returns a new VpnController; a single shared
    // controller can come only from a binding that caches this factory's result.
    return newInstance(appContextProvider.get(), scopeProvider.get(), loggerProvider.get(), localeProvider.get(), nodeLoadsProvider.get());
  }

  public static VpnController_Factory create(Provider<Context> appContextProvider,
      Provider<CoroutineScope> scopeProvider, Provider<AppLogger> loggerProvider,
      Provider<LocaleService> localeProvider, Provider<NodeLoadCoordinator> nodeLoadsProvider) {
    return new VpnController_Factory(appContextProvider, scopeProvider, loggerProvider, localeProvider, nodeLoadsProvider);
  }

  /**
   * Static path that constructs the controller from values already in hand, skipping the
   * providers.
   */
  public static VpnController newInstance(Context appContext, CoroutineScope scope,
      AppLogger logger, LocaleService localeService, NodeLoadCoordinator nodeLoads) {
    return new VpnController(appContext, scope, logger, localeService, nodeLoads);
  }
}

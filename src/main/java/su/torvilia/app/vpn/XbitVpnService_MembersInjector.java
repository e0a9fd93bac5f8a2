/*
 * Fills seven fields of an XbitVpnService from Dagger providers: the logger, the connection and
 * settings stores, the connection bootstrap, the two routing stores and the VPN controller. create
 * wraps the providers in an injector. injectMembers then asks each provider for a value and hands
 * it to the matching static setter, which writes the field directly. The service's fields must
 * therefore be visible within this package. Nothing here checks for null or keeps a reference to
 * the injected instance.
 */
package su.torvilia.app.vpn;

import dagger.MembersInjector;
import dagger.internal.Provider;

import su.torvilia.app.core.AppLogger;
import su.torvilia.app.data.connection.ConnectionBootstrap;
import su.torvilia.app.data.connection.ConnectionStore;
import su.torvilia.app.data.settings.AppRoutingStore;
import su.torvilia.app.data.settings.RoutingStore;
import su.torvilia.app.data.settings.SettingsStore;
import su.torvilia.app.data.vpn.VpnController;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class XbitVpnService_MembersInjector implements MembersInjector<XbitVpnService> {
  // One provider per injected field, held so that values are requested on each injectMembers call
  // rather than when the injector is built.
  private final Provider<AppLogger> loggerProvider;

  private final Provider<ConnectionStore> connectionStoreProvider;

  private final Provider<ConnectionBootstrap> connectionBootstrapProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<RoutingStore> routingStoreProvider;

  private final Provider<AppRoutingStore> appRoutingStoreProvider;

  private final Provider<VpnController> controllerProvider;

  // Private, so injectors come only through create; it only stores the providers and requests
  // nothing from them.
  private XbitVpnService_MembersInjector(Provider<AppLogger> loggerProvider,
      Provider<ConnectionStore> connectionStoreProvider,
      Provider<ConnectionBootstrap> connectionBootstrapProvider,
      Provider<SettingsStore> settingsStoreProvider, Provider<RoutingStore> routingStoreProvider,
      Provider<AppRoutingStore> appRoutingStoreProvider,
      Provider<VpnController> controllerProvider) {
    this.loggerProvider = loggerProvider;
    this.connectionStoreProvider = connectionStoreProvider;
    this.connectionBootstrapProvider = connectionBootstrapProvider;
    this.settingsStoreProvider = settingsStoreProvider;
    this.routingStoreProvider = routingStoreProvider;
    this.appRoutingStoreProvider = appRoutingStoreProvider;
    this.controllerProvider = controllerProvider;
  }

  @Override
  public void injectMembers(XbitVpnService instance) {
    // These are the only get calls, one per field, in this fixed order; no setter reads another
    // field, so no field must be set before another.
    injectLogger(instance, loggerProvider.get());
    injectConnectionStore(instance, connectionStoreProvider.get());
    injectConnectionBootstrap(instance, connectionBootstrapProvider.get());
    injectSettingsStore(instance, settingsStoreProvider.get());
    injectRoutingStore(instance, routingStoreProvider.get());
    injectAppRoutingStore(instance, appRoutingStoreProvider.get());
    injectController(instance, controllerProvider.get());
  }

  // Static factory taking the seven providers in the same order the constructor stores them.
  public static MembersInjector<XbitVpnService> create(Provider<AppLogger> loggerProvider,
      Provider<ConnectionStore> connectionStoreProvider,
      Provider<ConnectionBootstrap> connectionBootstrapProvider,
      Provider<SettingsStore> settingsStoreProvider, Provider<RoutingStore> routingStoreProvider,
      Provider<AppRoutingStore> appRoutingStoreProvider,
      Provider<VpnController> controllerProvider) {
    return new XbitVpnService_MembersInjector(loggerProvider, connectionStoreProvider, connectionBootstrapProvider, settingsStoreProvider, routingStoreProvider, appRoutingStoreProvider, controllerProvider);
  }

  // Each static setter overwrites its field with the given value, null included, and can be called
  // alone to set just that one field.
  public static void injectLogger(XbitVpnService instance, AppLogger logger) {
    instance.logger = logger;
  }

  public static void injectConnectionStore(XbitVpnService instance,
      ConnectionStore connectionStore) {
    instance.connectionStore = connectionStore;
  }

  public static void injectConnectionBootstrap(XbitVpnService instance,
      ConnectionBootstrap connectionBootstrap) {
    instance.connectionBootstrap = connectionBootstrap;
  }

  public static void injectSettingsStore(XbitVpnService instance, SettingsStore settingsStore) {
    instance.settingsStore = settingsStore;
  }

  public static void injectRoutingStore(XbitVpnService instance, RoutingStore routingStore) {
    instance.routingStore = routingStore;
  }

  public static void injectAppRoutingStore(XbitVpnService instance,
      AppRoutingStore appRoutingStore) {
    instance.appRoutingStore = appRoutingStore;
  }

  // Last field written by injectMembers, so by the time it is set every other injected field is
  // already in place.
  public static void injectController(XbitVpnService instance, VpnController controller) {
    instance.controller = controller;
  }
}

/*
 * Fills the two fields an XbitVpnTileService needs, its VPN controller and connection bootstrap,
 * from Dagger providers: injectMembers gets one value from each provider and writes it straight
 * into the field through a static setter.
 */
package su.torvilia.app.vpn;

import dagger.MembersInjector;
import dagger.internal.Provider;

import su.torvilia.app.data.connection.ConnectionBootstrap;
import su.torvilia.app.data.vpn.VpnController;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class XbitVpnTileService_MembersInjector implements MembersInjector<XbitVpnTileService> {
  // Providers are held instead of values, so each injectMembers call asks them again.
  private final Provider<VpnController> vpnControllerProvider;

  private final Provider<ConnectionBootstrap> connectionBootstrapProvider;

  private XbitVpnTileService_MembersInjector(Provider<VpnController> vpnControllerProvider,
      Provider<ConnectionBootstrap> connectionBootstrapProvider) {
    this.vpnControllerProvider = vpnControllerProvider;
    this.connectionBootstrapProvider = connectionBootstrapProvider;
  }

  // The controller is written before the bootstrap; neither setter reads the other field.
  @Override
  public void injectMembers(XbitVpnTileService instance) {
    injectVpnController(instance, vpnControllerProvider.get());
    injectConnectionBootstrap(instance, connectionBootstrapProvider.get());
  }

  public static MembersInjector<XbitVpnTileService> create(
      Provider<VpnController> vpnControllerProvider,
      Provider<ConnectionBootstrap> connectionBootstrapProvider) {
    return new XbitVpnTileService_MembersInjector(vpnControllerProvider, connectionBootstrapProvider);
  }

  // Sets the field directly, accepting null, so the tile service's field must be visible within
  // this package.
  public static void injectVpnController(XbitVpnTileService instance, VpnController vpnController) {
    instance.vpnController = vpnController;
  }

  public static void injectConnectionBootstrap(XbitVpnTileService instance,
      ConnectionBootstrap connectionBootstrap) {
    instance.connectionBootstrap = connectionBootstrap;
  }
}

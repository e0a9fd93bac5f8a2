/*
 * Lets a Dagger component inject dependencies into an XbitVpnTileService instance.
 */
package su.torvilia.app.vpn;

public interface XbitVpnTileService_GeneratedInjector {
  void injectXbitVpnTileService(XbitVpnTileService xbitVpnTileService);
}

/*
 * Lets a Dagger component inject dependencies into an XbitVpnService instance.
 */
package su.torvilia.app.vpn;

public interface XbitVpnService_GeneratedInjector {
  void injectXbitVpnService(XbitVpnService xbitVpnService);
}

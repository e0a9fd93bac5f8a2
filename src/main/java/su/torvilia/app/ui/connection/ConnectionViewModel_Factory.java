/*
 * Supplies ConnectionViewModel with a VpnController. Each get call takes the controller from its
 * provider and builds a new view model through newInstance.
 */
package su.torvilia.app.ui.connection;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.data.vpn.VpnController;

public final class ConnectionViewModel_Factory implements Factory<ConnectionViewModel> {
  private final Provider<VpnController> controllerProvider;

  private ConnectionViewModel_Factory(Provider<VpnController> controllerProvider) {
    this.controllerProvider = controllerProvider;
  }

  @Override
  public ConnectionViewModel get() {
    return newInstance(controllerProvider.get());
  }

  /**
   * The only way to obtain this factory, since its constructor is private.
   */
  public static ConnectionViewModel_Factory create(Provider<VpnController> controllerProvider) {
    return new ConnectionViewModel_Factory(controllerProvider);
  }

  /**
   * Lets a caller that already holds a controller build the view model without a provider.
   */
  public static ConnectionViewModel newInstance(VpnController controller) {
    return new ConnectionViewModel(controller);
  }
}

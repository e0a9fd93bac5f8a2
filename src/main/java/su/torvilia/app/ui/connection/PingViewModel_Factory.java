/*
 * Builds PingViewModel from a ServerPinger and a ConnectionStore. create holds the two providers.
 * Each get call resolves both and passes them to newInstance, which calls the constructor.
 */
package su.torvilia.app.ui.connection;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.data.connection.ConnectionStore;
import su.torvilia.app.data.vpn.ServerPinger;

public final class PingViewModel_Factory implements Factory<PingViewModel> {
  private final Provider<ServerPinger> pingerProvider;

  private final Provider<ConnectionStore> storeProvider;

  private PingViewModel_Factory(Provider<ServerPinger> pingerProvider,
      Provider<ConnectionStore> storeProvider) {
    this.pingerProvider = pingerProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public PingViewModel get() {
    // The pinger is resolved before the store, matching the constructor order, and a new
    // PingViewModel comes back on every call.
    return newInstance(pingerProvider.get(), storeProvider.get());
  }

  public static PingViewModel_Factory create(Provider<ServerPinger> pingerProvider,
      Provider<ConnectionStore> storeProvider) {
    return new PingViewModel_Factory(pingerProvider, storeProvider);
  }

  /**
   * Lets a caller that already holds both values build the view model without providers.
   */
  public static PingViewModel newInstance(ServerPinger pinger, ConnectionStore store) {
    return new PingViewModel(pinger, store);
  }
}

/*
 * Supplies DiagnoseViewModel with a VpnDiagnoseRunner. Each get call resolves the runner and
 * constructs a new view model through newInstance.
 */
package su.torvilia.app.ui.connection;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.data.vpn.VpnDiagnoseRunner;

public final class DiagnoseViewModel_Factory implements Factory<DiagnoseViewModel> {
  private final Provider<VpnDiagnoseRunner> runnerProvider;

  private DiagnoseViewModel_Factory(Provider<VpnDiagnoseRunner> runnerProvider) {
    this.runnerProvider = runnerProvider;
  }

  @Override
  public DiagnoseViewModel get() {
    // Nothing is cached, so each call resolves the runner and creates a separate view model.
    return newInstance(runnerProvider.get());
  }

  public static DiagnoseViewModel_Factory create(Provider<VpnDiagnoseRunner> runnerProvider) {
    return new DiagnoseViewModel_Factory(runnerProvider);
  }

  public static DiagnoseViewModel newInstance(VpnDiagnoseRunner runner) {
    return new DiagnoseViewModel(runner);
  }
}

/*
 * Dagger factory that builds a VpnDiagnoseRunner from a Context, reading the context provider anew
 * on each get() call.
 */
package su.torvilia.app.data.vpn;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VpnDiagnoseRunner_Factory implements Factory<VpnDiagnoseRunner> {
  private final Provider<Context> contextProvider;

  private VpnDiagnoseRunner_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VpnDiagnoseRunner get() {
    return newInstance(contextProvider.get());
  }

  public static VpnDiagnoseRunner_Factory create(Provider<Context> contextProvider) {
    return new VpnDiagnoseRunner_Factory(contextProvider);
  }

  /**
   * Static path for callers that already hold a Context and need no provider.
   */
  public static VpnDiagnoseRunner newInstance(Context context) {
    return new VpnDiagnoseRunner(context);
  }
}

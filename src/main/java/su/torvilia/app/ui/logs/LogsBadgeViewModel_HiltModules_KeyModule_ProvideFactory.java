/*
 * Supplies the Boolean entry from LogsBadgeViewModel_HiltModules.KeyModule, which returns true.
 * The factory holds no state, so create always hands out one lazily built shared instance.
 */
package su.torvilia.app.ui.logs;

import dagger.internal.Factory;

public final class LogsBadgeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive true is autoboxed here, which yields Boolean.TRUE.
    return provide();
  }

  public static LogsBadgeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LogsBadgeViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final LogsBadgeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LogsBadgeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Wraps the PingViewModel marker method as a Factory of Boolean. create returns one shared
 * instance, and get boxes the true from KeyModule.provide.
 */
package su.torvilia.app.ui.connection;

import dagger.internal.Factory;

public final class PingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PingViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final PingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

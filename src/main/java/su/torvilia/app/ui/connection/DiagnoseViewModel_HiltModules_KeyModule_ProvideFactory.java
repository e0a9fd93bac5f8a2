/*
 * Turns the DiagnoseViewModel marker method into a Factory of Boolean. create returns a single
 * shared instance, and get boxes the true from KeyModule.provide.
 */
package su.torvilia.app.ui.connection;

import dagger.internal.Factory;

public final class DiagnoseViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DiagnoseViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DiagnoseViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Built on the first create call, through class initialisation, and reused after that.
   */
  private static final class InstanceHolder {
    static final DiagnoseViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DiagnoseViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

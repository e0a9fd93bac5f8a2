/*
 * Exposes KeyModule's constant true as a Dagger Factory<Boolean>. get delegates to the module's
 * static provide, and create returns one shared instance.
 */
package su.torvilia.app.ui.provider;

import dagger.internal.Factory;

public final class ProviderViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProviderViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProviderViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialised on the first create() call, and the JVM runs that
   * initialisation only once, even across threads.
   */
  private static final class InstanceHolder {
    static final ProviderViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProviderViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

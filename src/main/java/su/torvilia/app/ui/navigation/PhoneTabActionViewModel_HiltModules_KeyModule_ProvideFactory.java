/*
 * Supplies the Boolean entry from PhoneTabActionViewModel_HiltModules.KeyModule, which returns
 * true. The stateless factory is built once by the holder on the first create call and then
 * reused.
 */
package su.torvilia.app.ui.navigation;

import dagger.internal.Factory;

public final class PhoneTabActionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PhoneTabActionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PhoneTabActionViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final PhoneTabActionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PhoneTabActionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

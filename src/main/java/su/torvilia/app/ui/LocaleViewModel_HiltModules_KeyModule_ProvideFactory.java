/*
 * Exposes KeyModule's constant true as a Factory of Boolean. create returns one shared instance
 * that the holder class builds lazily, and get boxes the value from provide, which delegates to
 * KeyModule.
 */
package su.torvilia.app.ui;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LocaleViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LocaleViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LocaleViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final LocaleViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LocaleViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Dagger factory exposing the Json instance from CoreModule.INSTANCE.provideJson(), with the same
 * input-free shared factory and null check as the scope factory.
 */
package su.torvilia.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.serialization.json.Json;

public final class CoreModule_ProvideJsonFactory implements Factory<Json> {
  @Override
  public Json get() {
    return provideJson();
  }

  public static CoreModule_ProvideJsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Json provideJson() {
    return Preconditions.checkNotNullFromProvides(CoreModule.INSTANCE.provideJson());
  }

  /**
   * Loaded on the first create() call; JVM class initialisation ensures INSTANCE is built once,
   * even under concurrent first calls.
   */
  private static final class InstanceHolder {
    static final CoreModule_ProvideJsonFactory INSTANCE = new CoreModule_ProvideJsonFactory();
  }
}

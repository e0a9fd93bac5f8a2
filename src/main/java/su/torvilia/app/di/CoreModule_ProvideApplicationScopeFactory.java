/*
 * Dagger factory exposing the CoroutineScope returned by
 * CoreModule.INSTANCE.provideApplicationScope(). It takes no inputs, so create() returns one
 * shared factory instance held in a lazily loaded nested class.
 */
package su.torvilia.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineScope;

public final class CoreModule_ProvideApplicationScopeFactory implements Factory<CoroutineScope> {
  @Override
  public CoroutineScope get() {
    return provideApplicationScope();
  }

  public static CoreModule_ProvideApplicationScopeFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineScope provideApplicationScope() {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null,
    // rather than letting null reach dependents.
    return Preconditions.checkNotNullFromProvides(CoreModule.INSTANCE.provideApplicationScope());
  }

  private static final class InstanceHolder {
    static final CoreModule_ProvideApplicationScopeFactory INSTANCE = new CoreModule_ProvideApplicationScopeFactory();
  }
}

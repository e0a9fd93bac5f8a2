/*
 * Supplies the Boolean map entry for PostsViewModel by delegating to
 * PostsViewModel_HiltModules.KeyModule.provide, from both get and the static provide. The factory
 * holds no state, so create returns one shared instance.
 */
package su.torvilia.app.ui.connection;

import dagger.internal.Factory;

public final class PostsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PostsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PostsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder on the first create call, so the single instance is built
   * lazily and only once.
   */
  private static final class InstanceHolder {
    static final PostsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PostsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

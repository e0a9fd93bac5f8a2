/*
 * Dagger factory for DeepLinkQueue, which has no dependencies, so each get() returns a new,
 * separate queue.
 */
package su.torvilia.app.core.deeplink;

import dagger.internal.Factory;

public final class DeepLinkQueue_Factory implements Factory<DeepLinkQueue> {
  @Override
  public DeepLinkQueue get() {
    return newInstance();
  }

  public static DeepLinkQueue_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DeepLinkQueue newInstance() {
    return new DeepLinkQueue();
  }

  /**
   * Class initialization runs once, so every create() shares this factory.
   */
  private static final class InstanceHolder {
    static final DeepLinkQueue_Factory INSTANCE = new DeepLinkQueue_Factory();
  }
}

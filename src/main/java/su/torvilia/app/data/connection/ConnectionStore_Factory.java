/*
 * Provides ConnectionStore, which has no dependencies, through one shared factory instance.
 */
package su.torvilia.app.data.connection;

import dagger.internal.Factory;

public final class ConnectionStore_Factory implements Factory<ConnectionStore> {
  @Override
  public ConnectionStore get() {
    // The factory is shared, but each get still constructs a new ConnectionStore.
    return newInstance();
  }

  /**
   * Returns the same factory each time; the holder class is initialized on first access, so
   * INSTANCE is created lazily and only once, with JVM class initialization guarding concurrent
   * first calls.
   */
  public static ConnectionStore_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ConnectionStore newInstance() {
    return new ConnectionStore();
  }

  private static final class InstanceHolder {
    static final ConnectionStore_Factory INSTANCE = new ConnectionStore_Factory();
  }
}

/*
 * Dagger factory for SyncStatus, which needs no dependencies, so each get() constructs a new one.
 */
package su.torvilia.app.core;

import dagger.internal.Factory;

public final class SyncStatus_Factory implements Factory<SyncStatus> {
  @Override
  public SyncStatus get() {
    return newInstance();
  }

  /**
   * Returns one shared factory, created lazily by InstanceHolder.
   */
  public static SyncStatus_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SyncStatus newInstance() {
    return new SyncStatus();
  }

  private static final class InstanceHolder {
    static final SyncStatus_Factory INSTANCE = new SyncStatus_Factory();
  }
}

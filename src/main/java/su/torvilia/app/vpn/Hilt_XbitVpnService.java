/*
 * Injects XbitVpnService's fields from the service component before its onCreate runs.
 * componentManager() creates the ServiceComponentManager once under a lock, and inject() casts its
 * component to XbitVpnService_GeneratedInjector.
 */
package su.torvilia.app.vpn;

import android.net.VpnService;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The base class Hilt's Gradle plugin would give XbitVpnService: it injects the service's fields
 * before its onCreate runs.
 */
public abstract class Hilt_XbitVpnService extends VpnService implements GeneratedComponentManagerHolder {
  /**
   * Volatile so the unlocked null check in componentManager() sees a fully built manager.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Set before the injector call, so later inject() calls do nothing.
   */
  private boolean injected = false;

  @CallSuper
  @Override
  public void onCreate() {
    // Fields are set before super.onCreate, so the subclass's onCreate can use them.
    inject();
    super.onCreate();
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new ServiceComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((XbitVpnService_GeneratedInjector) this.generatedComponent())
          .injectXbitVpnService(UnsafeCasts.<XbitVpnService>unsafeCast(this));
    }
  }
}

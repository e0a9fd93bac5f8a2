/*
 * Builds the singleton component on demand and injects XbitApplication's fields from it exactly
 * once. componentManager holds a supplier that runs only when the component is first requested;
 * hiltInternalInject requests it and casts it to XbitApplication_GeneratedInjector.
 */
package su.torvilia.app;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The base class Hilt's Gradle plugin would give XbitApplication: it builds the singleton component
 * and injects the application before its onCreate runs.
 */
public abstract class Hilt_XbitApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      // The component gets this application as its context through ApplicationContextModule.
      return DaggerXbitApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_XbitApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection comes before super.onCreate, so the subclass's onCreate can already use its
    // injected fields.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    // The flag keeps a repeated call from injecting a second time.
    if (!injected) {
      injected = true;
      ((XbitApplication_GeneratedInjector) this.generatedComponent())
          .injectXbitApplication(UnsafeCasts.<XbitApplication>unsafeCast(this));
    }
  }
}

/*
 * Registers DevicesViewModel in two Dagger maps keyed by its class name through LazyClassKey.
 * BindsModule maps the key to the instance as a ViewModel, and KeyModule maps it to true.
 */
package su.torvilia.app.ui.connection;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DevicesViewModel_HiltModules {
  private DevicesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Needs no body: Dagger reuses DevicesViewModel's own binding and exposes it as a ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(DevicesViewModel.class)
    public abstract ViewModel binds(DevicesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DevicesViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

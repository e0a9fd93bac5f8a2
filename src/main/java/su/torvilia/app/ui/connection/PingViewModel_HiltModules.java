/*
 * Adds PingViewModel to two Dagger maps keyed lazily by its class name. BindsModule exposes the
 * instance as a ViewModel, and KeyModule adds the marker value true.
 */
package su.torvilia.app.ui.connection;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PingViewModel_HiltModules {
  private PingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PingViewModel.class)
    public abstract ViewModel binds(PingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PingViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

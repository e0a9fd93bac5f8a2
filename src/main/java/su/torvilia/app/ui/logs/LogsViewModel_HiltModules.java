/*
 * Declares two Dagger modules keyed by the LogsViewModel class. BindsModule puts the injected view
 * model into a map of ViewModel, and KeyModule adds a Boolean entry under that same class key in
 * its own map.
 */
package su.torvilia.app.ui.logs;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LogsViewModel_HiltModules {
  private LogsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LogsViewModel.class)
    public abstract ViewModel binds(LogsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LogsViewModel.class)
    public static boolean provide() {
      // The value is constant, so the entry only signals that the key exists.
      return true;
    }
  }
}

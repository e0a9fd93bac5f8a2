/*
 * Creates AppIconLoader from an Android Context. Each get call resolves the Context from its
 * provider and passes it to newInstance, which builds the loader and can also be called directly.
 */
package su.torvilia.app.ui.components;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppIconLoader_Factory implements Factory<AppIconLoader> {
  private final Provider<Context> contextProvider;

  private AppIconLoader_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppIconLoader get() {
    // Nothing is cached, so repeated calls give distinct loaders.
    return newInstance(contextProvider.get());
  }

  public static AppIconLoader_Factory create(Provider<Context> contextProvider) {
    return new AppIconLoader_Factory(contextProvider);
  }

  public static AppIconLoader newInstance(Context context) {
    return new AppIconLoader(context);
  }
}

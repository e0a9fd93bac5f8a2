/*
 * Writes AppBootstrap into XbitApplication's field. injectMembers pulls one instance from the
 * provider per call, and the static injectAppBootstrap lets a component set the field without an
 * injector object.
 */
package su.torvilia.app;

import dagger.MembersInjector;
import dagger.internal.Provider;
import su.torvilia.app.core.AppBootstrap;

public final class XbitApplication_MembersInjector implements MembersInjector<XbitApplication> {
  private final Provider<AppBootstrap> appBootstrapProvider;

  private XbitApplication_MembersInjector(Provider<AppBootstrap> appBootstrapProvider) {
    this.appBootstrapProvider = appBootstrapProvider;
  }

  @Override
  public void injectMembers(XbitApplication instance) {
    injectAppBootstrap(instance, appBootstrapProvider.get());
  }

  public static MembersInjector<XbitApplication> create(Provider<AppBootstrap> appBootstrapProvider) {
    return new XbitApplication_MembersInjector(appBootstrapProvider);
  }

  public static void injectAppBootstrap(XbitApplication instance, AppBootstrap appBootstrap) {
    // Until this runs, reading appBootstrap throws, since the field is lateinit.
    instance.appBootstrap = appBootstrap;
  }
}

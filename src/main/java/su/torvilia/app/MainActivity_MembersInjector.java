/*
 * Writes DeepLinkQueue into MainActivity's field. injectMembers takes a fresh value from the
 * provider on each call, while the static injectDeepLinkQueue lets a component set the field
 * directly without building an injector.
 */
package su.torvilia.app;

import dagger.MembersInjector;
import dagger.internal.Provider;
import su.torvilia.app.core.deeplink.DeepLinkQueue;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<DeepLinkQueue> deepLinkQueueProvider;

  private MainActivity_MembersInjector(Provider<DeepLinkQueue> deepLinkQueueProvider) {
    this.deepLinkQueueProvider = deepLinkQueueProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectDeepLinkQueue(instance, deepLinkQueueProvider.get());
  }

  public static MembersInjector<MainActivity> create(Provider<DeepLinkQueue> deepLinkQueueProvider) {
    return new MainActivity_MembersInjector(deepLinkQueueProvider);
  }

  public static void injectDeepLinkQueue(MainActivity instance, DeepLinkQueue deepLinkQueue) {
    // Until this runs, reading the lateinit deepLinkQueue throws.
    instance.deepLinkQueue = deepLinkQueue;
  }
}

/*
 * Builds ProviderViewModel instances for Dagger from nine Provider handles, one for each
 * constructor argument. create stores the handles once. Each later get() asks every handle for a
 * value, in constructor order, and passes the results to newInstance, which calls the constructor
 * directly. Whether dependencies are shared or fresh on each get() is decided by the supplied
 * providers, not by this class.
 */
package su.torvilia.app.ui.provider;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.core.AppEventBus;
import su.torvilia.app.core.deeplink.DeepLinkQueue;
import su.torvilia.app.data.connection.ConnectionStore;
import su.torvilia.app.data.posts.PostsCoordinator;
import su.torvilia.app.data.provider.CommerceCoordinator;
import su.torvilia.app.data.provider.ProviderListCoordinator;
import su.torvilia.app.data.provider.ProviderSelection;
import su.torvilia.app.data.provider.SubscriptionCoordinator;
import su.torvilia.app.domain.usecase.ObserveSettingsUseCase;

public final class ProviderViewModel_Factory implements Factory<ProviderViewModel> {
  /**
   * Each field holds a handle, not the dependency itself, and nothing is resolved until get()
   * runs.
   */
  private final Provider<ConnectionStore> storeProvider;

  private final Provider<AppEventBus> eventBusProvider;

  private final Provider<ProviderListCoordinator> providerListProvider;

  private final Provider<PostsCoordinator> postsProvider;

  private final Provider<ProviderSelection> selectionProvider;

  private final Provider<SubscriptionCoordinator> subscriptionCoordinatorProvider;

  private final Provider<CommerceCoordinator> commerceProvider;

  private final Provider<DeepLinkQueue> deepLinkQueueProvider;

  private final Provider<ObserveSettingsUseCase> observeSettingsProvider;

  /**
   * The constructor is private, so create is the only way to build the factory. It only stores the
   * handles and calls none of them, so a provider that would fail goes unnoticed until get().
   */
  private ProviderViewModel_Factory(Provider<ConnectionStore> storeProvider,
      Provider<AppEventBus> eventBusProvider,
      Provider<ProviderListCoordinator> providerListProvider,
      Provider<PostsCoordinator> postsProvider, Provider<ProviderSelection> selectionProvider,
      Provider<SubscriptionCoordinator> subscriptionCoordinatorProvider,
      Provider<CommerceCoordinator> commerceProvider,
      Provider<DeepLinkQueue> deepLinkQueueProvider,
      Provider<ObserveSettingsUseCase> observeSettingsProvider) {
    this.storeProvider = storeProvider;
    this.eventBusProvider = eventBusProvider;
    this.providerListProvider = providerListProvider;
    this.postsProvider = postsProvider;
    this.selectionProvider = selectionProvider;
    this.subscriptionCoordinatorProvider = subscriptionCoordinatorProvider;
    this.commerceProvider = commerceProvider;
    this.deepLinkQueueProvider = deepLinkQueueProvider;
    this.observeSettingsProvider = observeSettingsProvider;
  }

  @Override
  public ProviderViewModel get() {
    // The nine providers are resolved left to right in parameter order. If one throws, no view
    // model is made. Nothing is cached, so every call resolves all nine again and returns a new
    // ProviderViewModel.
    return newInstance(storeProvider.get(), eventBusProvider.get(), providerListProvider.get(), postsProvider.get(), selectionProvider.get(), subscriptionCoordinatorProvider.get(), commerceProvider.get(), deepLinkQueueProvider.get(), observeSettingsProvider.get());
  }

  /**
   * Static entry point in place of the private constructor. Every parameter type differs, so
   * passing the handles in the wrong order fails to compile instead of wiring the wrong
   * dependency.
   */
  public static ProviderViewModel_Factory create(Provider<ConnectionStore> storeProvider,
      Provider<AppEventBus> eventBusProvider,
      Provider<ProviderListCoordinator> providerListProvider,
      Provider<PostsCoordinator> postsProvider, Provider<ProviderSelection> selectionProvider,
      Provider<SubscriptionCoordinator> subscriptionCoordinatorProvider,
      Provider<CommerceCoordinator> commerceProvider,
      Provider<DeepLinkQueue> deepLinkQueueProvider,
      Provider<ObserveSettingsUseCase> observeSettingsProvider) {
    return new ProviderViewModel_Factory(storeProvider, eventBusProvider, providerListProvider, postsProvider, selectionProvider, subscriptionCoordinatorProvider, commerceProvider, deepLinkQueueProvider, observeSettingsProvider);
  }

  /**
   * Code that already holds resolved instances can use this to build the view model without
   * Provider wrappers. A change to ProviderViewModel's constructor must be mirrored here, in
   * get(), and in the field list.
   */
  public static ProviderViewModel newInstance(ConnectionStore store, AppEventBus eventBus,
      ProviderListCoordinator providerList, PostsCoordinator posts,
      ProviderSelection selection, SubscriptionCoordinator subscriptionCoordinator,
      CommerceCoordinator commerce, DeepLinkQueue deepLinkQueue,
      ObserveSettingsUseCase observeSettingsUseCase) {
    return new ProviderViewModel(store, eventBus, providerList, posts, selection, subscriptionCoordinator, commerce, deepLinkQueue, observeSettingsUseCase);
  }
}

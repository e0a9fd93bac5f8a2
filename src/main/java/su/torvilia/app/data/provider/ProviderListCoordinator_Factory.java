/*
 * Builds ProviderListCoordinator objects for Dagger from fifteen providers, the widest dependency
 * set among the coordinator factories here. Besides services and use cases, it takes providers for
 * SubscriptionCoordinator, PostsCoordinator and ProviderSelection. Resolving this object therefore
 * also resolves those, along with whatever dependencies their own providers pull in. create stores
 * the providers without calling any of them; get() calls every one in constructor-parameter order
 * and passes the results through newInstance. The factory holds nothing but final provider
 * references, so it adds no caching: repeated get() calls produce separate coordinators.
 */
package su.torvilia.app.data.provider;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.core.SnackbarNotifier;
import su.torvilia.app.core.SyncStatus;
import su.torvilia.app.data.connection.ConnectionStore;
import su.torvilia.app.data.posts.PostsCoordinator;
import su.torvilia.app.data.session.SessionManager;
import su.torvilia.app.data.vpn.VpnController;
import su.torvilia.app.domain.usecase.AddProviderByIdUseCase;
import su.torvilia.app.domain.usecase.DeleteProviderUseCase;
import su.torvilia.app.domain.usecase.GetImportedProvidersUseCase;
import su.torvilia.app.domain.usecase.GetProvidersUseCase;
import su.torvilia.app.domain.usecase.ImportKeyUseCase;
import su.torvilia.app.domain.usecase.RequireAccountUseCase;
import su.torvilia.app.i18n.LocaleService;

public final class ProviderListCoordinator_Factory implements Factory<ProviderListCoordinator> {
  private final Provider<ConnectionStore> storeProvider;

  private final Provider<SyncStatus> syncStatusProvider;

  private final Provider<LocaleService> localeProvider;

  private final Provider<ProviderSelection> selectionProvider;

  /**
   * SubscriptionCoordinator itself takes a ProviderSelection, so this coordinator and its
   * subscription coordinator reach the same selection only when both providers hand out one shared
   * instance.
   */
  private final Provider<SubscriptionCoordinator> subscriptionsProvider;

  private final Provider<SnackbarNotifier> snackbarNotifierProvider;

  /**
   * VpnController is also passed to SubscriptionCoordinator; each receives whatever its own
   * provider returns, and nothing here enforces sharing.
   */
  private final Provider<VpnController> vpnControllerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  /**
   * RequireAccountUseCase is also a dependency of CommerceCoordinator; the two coordinators share
   * it only if their providers return the same object.
   */
  private final Provider<RequireAccountUseCase> requireAccountUseCaseProvider;

  private final Provider<GetProvidersUseCase> getProvidersUseCaseProvider;

  /**
   * GetImportedProvidersUseCase appears here and among SubscriptionCoordinator's dependencies,
   * separate from the GetProvidersUseCase above.
   */
  private final Provider<GetImportedProvidersUseCase> getImportedProvidersUseCaseProvider;

  private final Provider<ImportKeyUseCase> importKeyUseCaseProvider;

  private final Provider<AddProviderByIdUseCase> addProviderByIdUseCaseProvider;

  private final Provider<DeleteProviderUseCase> deleteProviderUseCaseProvider;

  /**
   * Named postsProvider rather than after its type; it supplies the PostsCoordinator that becomes
   * the constructor's last argument.
   */
  private final Provider<PostsCoordinator> postsProvider;

  /**
   * Private: factories are obtained through create, which passes the fifteen providers in this
   * same order.
   */
  private ProviderListCoordinator_Factory(Provider<ConnectionStore> storeProvider,
      Provider<SyncStatus> syncStatusProvider, Provider<LocaleService> localeProvider,
      Provider<ProviderSelection> selectionProvider,
      Provider<SubscriptionCoordinator> subscriptionsProvider,
      Provider<SnackbarNotifier> snackbarNotifierProvider,
      Provider<VpnController> vpnControllerProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<RequireAccountUseCase> requireAccountUseCaseProvider,
      Provider<GetProvidersUseCase> getProvidersUseCaseProvider,
      Provider<GetImportedProvidersUseCase> getImportedProvidersUseCaseProvider,
      Provider<ImportKeyUseCase> importKeyUseCaseProvider,
      Provider<AddProviderByIdUseCase> addProviderByIdUseCaseProvider,
      Provider<DeleteProviderUseCase> deleteProviderUseCaseProvider,
      Provider<PostsCoordinator> postsProvider) {
    this.storeProvider = storeProvider;
    this.syncStatusProvider = syncStatusProvider;
    this.localeProvider = localeProvider;
    this.selectionProvider = selectionProvider;
    this.subscriptionsProvider = subscriptionsProvider;
    this.snackbarNotifierProvider = snackbarNotifierProvider;
    this.vpnControllerProvider = vpnControllerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.requireAccountUseCaseProvider = requireAccountUseCaseProvider;
    this.getProvidersUseCaseProvider = getProvidersUseCaseProvider;
    this.getImportedProvidersUseCaseProvider = getImportedProvidersUseCaseProvider;
    this.importKeyUseCaseProvider = importKeyUseCaseProvider;
    this.addProviderByIdUseCaseProvider = addProviderByIdUseCaseProvider;
    this.deleteProviderUseCaseProvider = deleteProviderUseCaseProvider;
    this.postsProvider = postsProvider;
  }

  @Override
  public ProviderListCoordinator get() {
    // Fifteen provider calls run in fixed left-to-right order. subscriptionsProvider and
    // postsProvider may in turn build whole coordinators, so a failure in any nested dependency
    // surfaces here and stops the remaining providers from being called.
    return newInstance(storeProvider.get(), syncStatusProvider.get(), localeProvider.get(), selectionProvider.get(), subscriptionsProvider.get(), snackbarNotifierProvider.get(), vpnControllerProvider.get(), sessionManagerProvider.get(), requireAccountUseCaseProvider.get(), getProvidersUseCaseProvider.get(), getImportedProvidersUseCaseProvider.get(), importKeyUseCaseProvider.get(), addProviderByIdUseCaseProvider.get(), deleteProviderUseCaseProvider.get(), postsProvider.get());
  }

  public static ProviderListCoordinator_Factory create(Provider<ConnectionStore> storeProvider,
      Provider<SyncStatus> syncStatusProvider, Provider<LocaleService> localeProvider,
      Provider<ProviderSelection> selectionProvider,
      Provider<SubscriptionCoordinator> subscriptionsProvider,
      Provider<SnackbarNotifier> snackbarNotifierProvider,
      Provider<VpnController> vpnControllerProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<RequireAccountUseCase> requireAccountUseCaseProvider,
      Provider<GetProvidersUseCase> getProvidersUseCaseProvider,
      Provider<GetImportedProvidersUseCase> getImportedProvidersUseCaseProvider,
      Provider<ImportKeyUseCase> importKeyUseCaseProvider,
      Provider<AddProviderByIdUseCase> addProviderByIdUseCaseProvider,
      Provider<DeleteProviderUseCase> deleteProviderUseCaseProvider,
      Provider<PostsCoordinator> postsProvider) {
    // The providers are stored as given; none is called until get() runs.
    return new ProviderListCoordinator_Factory(storeProvider, syncStatusProvider, localeProvider, selectionProvider, subscriptionsProvider, snackbarNotifierProvider, vpnControllerProvider, sessionManagerProvider, requireAccountUseCaseProvider, getProvidersUseCaseProvider, getImportedProvidersUseCaseProvider, importKeyUseCaseProvider, addProviderByIdUseCaseProvider, deleteProviderUseCaseProvider, postsProvider);
  }

  /**
   * Takes already-built dependencies in the constructor's parameter order; every parameter has its
   * own type, so arguments cannot be swapped without a compile error.
   */
  public static ProviderListCoordinator newInstance(ConnectionStore store, SyncStatus syncStatus,
      LocaleService localeService, ProviderSelection selection,
      SubscriptionCoordinator subscriptions, SnackbarNotifier snackbarNotifier,
      VpnController vpnController, SessionManager sessionManager,
      RequireAccountUseCase requireAccountUseCase, GetProvidersUseCase getProvidersUseCase,
      GetImportedProvidersUseCase getImportedProvidersUseCase, ImportKeyUseCase importKeyUseCase,
      AddProviderByIdUseCase addProviderByIdUseCase, DeleteProviderUseCase deleteProviderUseCase,
      PostsCoordinator posts) {
    // Each call runs the constructor once and returns that new object.
    return new ProviderListCoordinator(store, syncStatus, localeService, selection, subscriptions, snackbarNotifier, vpnController, sessionManager, requireAccountUseCase, getProvidersUseCase, getImportedProvidersUseCase, importKeyUseCase, addProviderByIdUseCase, deleteProviderUseCase, posts);
  }
}

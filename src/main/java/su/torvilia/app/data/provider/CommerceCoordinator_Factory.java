/*
 * Assembles CommerceCoordinator objects for Dagger from eight held providers, half of them use
 * cases. The constructor is private, so create is the only way to get a factory; it keeps the
 * providers untouched until get() is called. Each get() resolves the eight providers in
 * constructor-parameter order and passes the results through newInstance to the constructor, so
 * every call yields a separate coordinator.
 */
package su.torvilia.app.data.provider;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.core.SyncStatus;
import su.torvilia.app.data.connection.ConnectionStore;
import su.torvilia.app.domain.usecase.BuySubscriptionUseCase;
import su.torvilia.app.domain.usecase.BuyTrafficUseCase;
import su.torvilia.app.domain.usecase.ExtendSubscriptionUseCase;
import su.torvilia.app.domain.usecase.RequireAccountUseCase;
import su.torvilia.app.i18n.LocaleService;

public final class CommerceCoordinator_Factory implements Factory<CommerceCoordinator> {
  private final Provider<ConnectionStore> storeProvider;

  private final Provider<SyncStatus> syncStatusProvider;

  private final Provider<LocaleService> localeProvider;

  /**
   * ProviderSelection is also a dependency of the subscription and provider-list coordinators;
   * they share one selection only if the providers given to their factories return the same
   * object, because ProviderSelection_Factory.get() builds a new one on each call.
   */
  private final Provider<ProviderSelection> selectionProvider;

  private final Provider<BuySubscriptionUseCase> buySubscriptionUseCaseProvider;

  private final Provider<BuyTrafficUseCase> buyTrafficUseCaseProvider;

  private final Provider<ExtendSubscriptionUseCase> extendSubscriptionUseCaseProvider;

  private final Provider<RequireAccountUseCase> requireAccountUseCaseProvider;

  /**
   * Private, so factories are made only through create; the fields are final and are set once
   * here.
   */
  private CommerceCoordinator_Factory(Provider<ConnectionStore> storeProvider,
      Provider<SyncStatus> syncStatusProvider, Provider<LocaleService> localeProvider,
      Provider<ProviderSelection> selectionProvider,
      Provider<BuySubscriptionUseCase> buySubscriptionUseCaseProvider,
      Provider<BuyTrafficUseCase> buyTrafficUseCaseProvider,
      Provider<ExtendSubscriptionUseCase> extendSubscriptionUseCaseProvider,
      Provider<RequireAccountUseCase> requireAccountUseCaseProvider) {
    this.storeProvider = storeProvider;
    this.syncStatusProvider = syncStatusProvider;
    this.localeProvider = localeProvider;
    this.selectionProvider = selectionProvider;
    this.buySubscriptionUseCaseProvider = buySubscriptionUseCaseProvider;
    this.buyTrafficUseCaseProvider = buyTrafficUseCaseProvider;
    this.extendSubscriptionUseCaseProvider = extendSubscriptionUseCaseProvider;
    this.requireAccountUseCaseProvider = requireAccountUseCaseProvider;
  }

  @Override
  public CommerceCoordinator get() {
    // The argument order here must match newInstance's parameter list, which in turn matches the
    // CommerceCoordinator constructor. All eight parameters have distinct types, so a swapped
    // argument fails to compile. Adding a dependency means changing the field, constructor,
    // create, get and newInstance together.
    return newInstance(storeProvider.get(), syncStatusProvider.get(), localeProvider.get(), selectionProvider.get(), buySubscriptionUseCaseProvider.get(), buyTrafficUseCaseProvider.get(), extendSubscriptionUseCaseProvider.get(), requireAccountUseCaseProvider.get());
  }

  public static CommerceCoordinator_Factory create(Provider<ConnectionStore> storeProvider,
      Provider<SyncStatus> syncStatusProvider, Provider<LocaleService> localeProvider,
      Provider<ProviderSelection> selectionProvider,
      Provider<BuySubscriptionUseCase> buySubscriptionUseCaseProvider,
      Provider<BuyTrafficUseCase> buyTrafficUseCaseProvider,
      Provider<ExtendSubscriptionUseCase> extendSubscriptionUseCaseProvider,
      Provider<RequireAccountUseCase> requireAccountUseCaseProvider) {
    return new CommerceCoordinator_Factory(storeProvider, syncStatusProvider, localeProvider, selectionProvider, buySubscriptionUseCaseProvider, buyTrafficUseCaseProvider, extendSubscriptionUseCaseProvider, requireAccountUseCaseProvider);
  }

  /**
   * Builds the coordinator straight from supplied objects and skips the providers, so callers can
   * construct it without any Dagger wiring.
   */
  public static CommerceCoordinator newInstance(ConnectionStore store, SyncStatus syncStatus,
      LocaleService localeService, ProviderSelection selection,
      BuySubscriptionUseCase buySubscriptionUseCase, BuyTrafficUseCase buyTrafficUseCase,
      ExtendSubscriptionUseCase extendSubscriptionUseCase,
      RequireAccountUseCase requireAccountUseCase) {
    return new CommerceCoordinator(store, syncStatus, localeService, selection, buySubscriptionUseCase, buyTrafficUseCase, extendSubscriptionUseCase, requireAccountUseCase);
  }
}

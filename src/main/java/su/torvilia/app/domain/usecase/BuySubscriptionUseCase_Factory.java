/*
 * Dagger factory that builds a BuySubscriptionUseCase from a ProviderRepository, the same
 * repository type most use case factories in this package take.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.ProviderRepository;

public final class BuySubscriptionUseCase_Factory implements Factory<BuySubscriptionUseCase> {
  private final Provider<ProviderRepository> repositoryProvider;

  private BuySubscriptionUseCase_Factory(Provider<ProviderRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public BuySubscriptionUseCase get() {
    // Asks the provider for the repository and wraps it in a new use case; the factory keeps
    // nothing besides the provider.
    return newInstance(repositoryProvider.get());
  }

  public static BuySubscriptionUseCase_Factory create(
      Provider<ProviderRepository> repositoryProvider) {
    return new BuySubscriptionUseCase_Factory(repositoryProvider);
  }

  public static BuySubscriptionUseCase newInstance(ProviderRepository repository) {
    return new BuySubscriptionUseCase(repository);
  }
}

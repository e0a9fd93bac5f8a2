/*
 * Dagger factory producing a BuyTrafficUseCase that wraps one ProviderRepository read from the
 * stored provider.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.ProviderRepository;

public final class BuyTrafficUseCase_Factory implements Factory<BuyTrafficUseCase> {
  private final Provider<ProviderRepository> repositoryProvider;

  private BuyTrafficUseCase_Factory(Provider<ProviderRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public BuyTrafficUseCase get() {
    // Each call yields a separate use case object; whether those objects share one repository is
    // decided by the repository provider.
    return newInstance(repositoryProvider.get());
  }

  public static BuyTrafficUseCase_Factory create(Provider<ProviderRepository> repositoryProvider) {
    return new BuyTrafficUseCase_Factory(repositoryProvider);
  }

  public static BuyTrafficUseCase newInstance(ProviderRepository repository) {
    return new BuyTrafficUseCase(repository);
  }
}

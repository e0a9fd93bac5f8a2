/*
 * Dagger factory that builds an ExtendSubscriptionUseCase around a ProviderRepository; create()
 * stores the provider and get() resolves it and constructs the use case.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.ProviderRepository;

public final class ExtendSubscriptionUseCase_Factory implements Factory<ExtendSubscriptionUseCase> {
  private final Provider<ProviderRepository> repositoryProvider;

  private ExtendSubscriptionUseCase_Factory(Provider<ProviderRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ExtendSubscriptionUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  public static ExtendSubscriptionUseCase_Factory create(
      Provider<ProviderRepository> repositoryProvider) {
    return new ExtendSubscriptionUseCase_Factory(repositoryProvider);
  }

  /**
   * Static so component code can pass a repository it already resolved, bypassing the provider and
   * this factory's instance.
   */
  public static ExtendSubscriptionUseCase newInstance(ProviderRepository repository) {
    return new ExtendSubscriptionUseCase(repository);
  }
}

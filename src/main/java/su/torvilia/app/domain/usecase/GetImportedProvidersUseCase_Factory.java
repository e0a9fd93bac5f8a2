/*
 * Builds GetImportedProvidersUseCase objects for Dagger: create wraps a ProviderRepository
 * provider, and each get() call pulls a repository from it and passes it to newInstance, which
 * runs the use case constructor.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.ProviderRepository;

/**
 * Класс, предоставляющий Dagger фабрику для создания экземпляра {@link GetImportedProvidersUseCase} с внедрением необходимых зависимостей.
 */
public final class GetImportedProvidersUseCase_Factory implements Factory<GetImportedProvidersUseCase> {
  /**
   * Read only inside get(), never in the constructor or in create, so a repository is requested
   * once for each use case built.
   */
  private final Provider<ProviderRepository> repositoryProvider;

  private GetImportedProvidersUseCase_Factory(Provider<ProviderRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetImportedProvidersUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  public static GetImportedProvidersUseCase_Factory create(
      Provider<ProviderRepository> repositoryProvider) {
    return new GetImportedProvidersUseCase_Factory(repositoryProvider);
  }

  public static GetImportedProvidersUseCase newInstance(ProviderRepository repository) {
    return new GetImportedProvidersUseCase(repository);
  }
}

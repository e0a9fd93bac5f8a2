/*
 * Supplies LocaleViewModel instances from a settings observer and a locale update use case: create
 * keeps both providers, and get resolves them and hands the values to newInstance, which runs the
 * constructor.
 */
package su.torvilia.app.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.usecase.ObserveSettingsUseCase;
import su.torvilia.app.domain.usecase.UpdateLocaleUseCase;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LocaleViewModel_Factory implements Factory<LocaleViewModel> {
  private final Provider<ObserveSettingsUseCase> observeSettingsProvider;

  private final Provider<UpdateLocaleUseCase> updateLocaleUseCaseProvider;

  private LocaleViewModel_Factory(Provider<ObserveSettingsUseCase> observeSettingsProvider,
      Provider<UpdateLocaleUseCase> updateLocaleUseCaseProvider) {
    this.observeSettingsProvider = observeSettingsProvider;
    this.updateLocaleUseCaseProvider = updateLocaleUseCaseProvider;
  }

  @Override
  public LocaleViewModel get() {
    // The settings observer comes first and the update use case second, matching the constructor;
    // each call returns a fresh view model, because both providers are read again.
    return newInstance(observeSettingsProvider.get(), updateLocaleUseCaseProvider.get());
  }

  public static LocaleViewModel_Factory create(
      Provider<ObserveSettingsUseCase> observeSettingsProvider,
      Provider<UpdateLocaleUseCase> updateLocaleUseCaseProvider) {
    return new LocaleViewModel_Factory(observeSettingsProvider, updateLocaleUseCaseProvider);
  }

  // Usable without a factory object when both use cases are already at hand.
  public static LocaleViewModel newInstance(ObserveSettingsUseCase observeSettingsUseCase,
      UpdateLocaleUseCase updateLocaleUseCase) {
    return new LocaleViewModel(observeSettingsUseCase, updateLocaleUseCase);
  }
}

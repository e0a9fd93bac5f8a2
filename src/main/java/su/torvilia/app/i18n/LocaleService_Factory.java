/*
 * Builds LocaleService objects from three providers. create stores the providers once, and each
 * get call pulls a Context, a LocaleHolder and a Json from them and passes them to newInstance,
 * which calls the constructor.
 */
package su.torvilia.app.i18n;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import su.torvilia.app.core.LocaleHolder;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LocaleService_Factory implements Factory<LocaleService> {
  private final Provider<Context> contextProvider;

  private final Provider<LocaleHolder> localeHolderProvider;

  private final Provider<Json> jsonProvider;

  private LocaleService_Factory(Provider<Context> contextProvider,
      Provider<LocaleHolder> localeHolderProvider, Provider<Json> jsonProvider) {
    this.contextProvider = contextProvider;
    this.localeHolderProvider = localeHolderProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public LocaleService get() {
    // The providers are read on every call, so each get builds a new LocaleService; whether its
    // arguments are shared depends on each provider's own binding.
    return newInstance(contextProvider.get(), localeHolderProvider.get(), jsonProvider.get());
  }

  public static LocaleService_Factory create(Provider<Context> contextProvider,
      Provider<LocaleHolder> localeHolderProvider, Provider<Json> jsonProvider) {
    return new LocaleService_Factory(contextProvider, localeHolderProvider, jsonProvider);
  }

  public static LocaleService newInstance(Context context, LocaleHolder localeHolder, Json json) {
    return new LocaleService(context, localeHolder, json);
  }
}

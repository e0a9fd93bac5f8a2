/*
 * Implemented by the activity component; Hilt_MainActivity casts that component to this type.
 */
package su.torvilia.app;

/**
 * Android creates the activity itself, so its dependencies are written into fields after
 * construction through this method.
 */
public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}

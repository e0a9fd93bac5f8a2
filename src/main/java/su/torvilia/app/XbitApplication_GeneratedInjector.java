/*
 * Implemented by the singleton component; Hilt_XbitApplication casts that component to this type.
 */
package su.torvilia.app;

/**
 * Android creates the application itself, so its dependencies are written into fields after
 * construction through this method.
 */
public interface XbitApplication_GeneratedInjector {
  void injectXbitApplication(XbitApplication xbitApplication);
}

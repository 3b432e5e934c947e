package de.quavibex.plugin_core;

/**
 * Contains the exception abstraction.
 *
 * @see PluginResult
 */
public class PluginErrorResult<T> {
  /**
   * Each constructor sets only one of genericResult and specificResult and leaves the other null,
   * so callers must null-check both. Passing null to either constructor leaves both null.
   */
  private final EPluginErrors genericResult;
  public EPluginErrors getGenericResult() { return genericResult; }

  private final T specificResult;
  public T getSpecificResult() { return specificResult; }

  /**
   * Will be used for website specific errors.
   * @param specificResult The website specific error code.
   */
  public PluginErrorResult(T specificResult) {
    this.specificResult = specificResult;
    this.genericResult = null;
  }

  /**
   * Will be called from within the plugin if an error occurs which can be generalized.
   * @param genericResult The generic error.
   */
  public PluginErrorResult(EPluginErrors genericResult) {
    this.genericResult = genericResult;
    this.specificResult = null;
  }
}

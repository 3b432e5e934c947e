package de.quavibex.plugin_core;

/**
 * Class representing an error message and for the exception occurred.
 */
public class PluginResult<T> {
  private final String info;

  /**
   * Stored as given, so it may be null. Nothing here checks info or error.
   */
  private final PluginErrorResult<T> error;

  /**
   * Creates a plugin result.
   *
   * @param info An information message as a reason of the error.
   * @param error The error code. The code dependent on the given method.
   */
  public PluginResult(String info, PluginErrorResult<T> error) {
    this.info = info;
    this.error = error;
  }

  public String getInfo() {
    return info;
  }
  public PluginErrorResult<T> getError() { return error; }
}

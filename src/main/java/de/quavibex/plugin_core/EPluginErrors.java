package de.quavibex.plugin_core;

import java.util.HashMap;
import java.util.Map;

/**
 * Generic plugin errors.
 */
public enum EPluginErrors {

  /**
   * Unknown reason
   */
  UNKNOWN(1,"unknown"),

  /**
   * The plugin was canceled by the user.
   */
  CANCELED_BY_USER(2,"canceled by user"),

  /**
   * Generic not allowed error.
   */
  NOT_ALLOWED(3, "not allowed"),

  /**
   * Technical problems while executing the plugin.
   */
  TECHNICAL(4, "technical problems"),

  /**
   * Problems while communicating with the App. Internal problems of the used sdk.
   */
  API(5, "failure in api"),

  /**
   * The initialisation of the plugin could not be completed.
   */
  INIT_FAILED(6, "init failed"),

  /**
   * The session is no longer valid.
   */
  SESSION_EXPIRED(7, "session expired"),

  /**
   * A required action is missed to complete the plugin.
   */
  USERACTION_NOT_FOUND(9, "user action not found"),

  /**
   * Access to the plugin is denied.
   */
  ACCESS_DENIED(10, "access denied"),

  /**
   * The plugin was interrupted in its execution.
   */
  INTERRUPTED(100, "the plugin was interrupted in its execution");


    //region <Enum Map>
  private static Map<Integer, EPluginErrors> map = new HashMap<Integer, EPluginErrors>();

  static {
    // The map is filled once, after every constant exists. Codes must stay unique, because a
    // repeated code would make the later constant replace the earlier one. Code 8 is not used.
    for (EPluginErrors value : EPluginErrors.values()) {
      map.put(value.value, value);
    }
  }
    //endregion

  //region <Member Variables>
  private int value;
  private String text;
  //endregion

  //region <Reverse Getter>
  public static EPluginErrors valueOf(int pi) {
    // Returns null for any code with no constant, e.g. 0 or 8. The enum's own valueOf(String)
    // remains a separate overload.
    return map.get(pi);
  }
  //endregion

  EPluginErrors(int pi, String ps) {
    value = pi;
    text = ps;
  }

  //region <Getter>
  public int getValue() {
    return value;
  } // getValue
  public String getText() {
    return text;
  } // getText
  //endregion

} // class EPluginErrors

/*
 * Reasons a scan can end in failure, each with a fixed numeric code and a description, plus a
 * changeable extra text. A static map, built when the enum class loads, turns a numeric code back
 * into its constant.
 */
package de.evvono.ident_scan.plugin;

import java.util.HashMap;
import java.util.Map;

public enum EIdentScanFailReasons {

    DOCSCAN(2, "server decision scan document"),
    PORTRAIT(3, "server decision portrait"),

    NO_VALID_LICENSE(5, "no valid license"),
    DOCSCAN_IMAGE_SIZE(9, "document image too large"),
    PORTRAIT_IMAGE_SIZE(10, " portrait image too large"),
    UNKNOWN_DOCTYPE(11," unknown document type"),

    NO_CAMERA_INTENT(13, "camera intent is missing"),
    PORTRAIT_IMAGE_CREATION_FAILED(14, "portait image cannot be created"),

    SELFIDENT_STATUS(16, "server decision after get selfident status"),
    NOT_ALLOWED_IDENTSTATE(17, "idenstate not allowed"),

    NO_SELFIDENT_STATUS(18, "no selfident status"),
    SWITCHED_TO_VIDEOIDENT(19, "user switched to video ident"),
    SWITCH_TO_VIDEOIDENT_REJECTED(21, "user action not found"),
    LIVENESS_DETECTION_NOT_ALLOWED(23,"liveness detection not allowed"),

    CAMERA_TECHNICAL(24, "camera technical error"),
    NO_CAMERAX_SUPPORT(25, "no camera-x support"),
    NO_CAMERA_PERMISSION(26, "no camera permission"),
    WEBID_FILEPROVIDER_INTEGRATION(27,"webid fileprovider not properly integrated");


    private int value = 0;

    private String text = "";
    private String additionalInfo = "";

    /**
     * Raw map from Integer code to constant, filled once in the static block below after all
     * constants exist.
     */
    private static Map map = new HashMap<>();

    static {
        for (EIdentScanFailReasons reason : EIdentScanFailReasons.values()) {
            map.put(reason.value, reason);
        }
    }

    EIdentScanFailReasons(int value, String text) {
        this.value = value;
        this.text = text;
    }


    /**
     * An int overload beside the built-in valueOf(String). The int is boxed for the lookup, and a
     * code with no constant returns null instead of throwing; for example, 4, 6 and 12 are unused.
     */
    public static EIdentScanFailReasons valueOf(int identScanFailReasons) {
        return (EIdentScanFailReasons) map.get(identScanFailReasons);
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    /**
     * Sets additionalInfo on the constant itself and returns it for chaining. Each constant exists
     * once, so every later use of that constant sees the text until it is set again.
     */
    public EIdentScanFailReasons additionalInfo(String additionalInfo) {
        this.additionalInfo=additionalInfo;
        return this;
    }
}

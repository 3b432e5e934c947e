/*
 * Lists the plugin's own failure codes. They travel as ints under RESULT_KEY_FAILREASON in the
 * activity's result bundle and are mapped back by valueOf(int), using a lookup table filled once
 * in the static block. No code is 0, which the result parsing reads as "no reason set".
 */
package de.evvono.digital_signing.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * the enumeration contains all failure reasons of the digital signing plugin
 */
public enum EDigitalSigningFailReasons {
    NOT_ALLOWED_QESSTATE(8,"qes not allowed"),
    NO_WRITE_PERMISSION_EXTERNAL_STORAGE(11,"no write permission to external storage"),
    DOCUMENT_SIGNING_NOT_POSSIBLE(12,"document signing not possible"),
    DOCUMENT_MISSING(13,"document missing"),
    DOCUMENT_SIGNING_SESSION_EXPIRED(14,"document signing session expired"),
    LOAD_UNSIGNED_DOCUMENTS_FAILURE(15,"error when saving unsigned documents");

    private static Map map = new HashMap<>();
    static {
        for (EDigitalSigningFailReasons reason : EDigitalSigningFailReasons.values()) {
            map.put(reason.value, reason);
        }
    }

    private int value;
    private String text;
    private String additionalInfo="";

    private EDigitalSigningFailReasons(int value, String text) {
        this.value = value;
        this.text = text;
    }

    /**
     * Returns null for a code that has no constant, such as 9.
     */
    public static EDigitalSigningFailReasons valueOf(int value) {
        return (EDigitalSigningFailReasons) map.get(value);
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    /**
     * Stores the text on the single shared constant and returns that constant for chaining; the
     * text stays until the next call.
     */
    public EDigitalSigningFailReasons additionalInfo( String addInfo )
    {
        additionalInfo=addInfo;
        return this;
    }

    public String getAdditionalInfo()
    {
        return additionalInfo;
    }
}

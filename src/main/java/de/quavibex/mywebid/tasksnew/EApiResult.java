package de.quavibex.mywebid.tasksnew;

import de.quavibex.mywebid.R;

/**
 * Outcome codes for SDK calls. Each code has a resource key, a string resource ID and a fatal
 * flag. Text and title are mutable, and each constant exists only once, so a value set by one task
 * is seen by everyone holding that constant.
 */
public enum EApiResult {
    /**
     * A messageID of 0 means no string resource is attached, since 0 is never a valid Android
     * resource ID. SUCCESS, USER_ACTION_NOT_FINISHED and SHOW_ENDUSERDIALOG use it.
     */
    SUCCESS("api_success", 0, false),
    ACTIONID_NOT_FOUND("apierror_actionid_not_found", R.string.apierror_actionid_not_found, false),
    ACTIONID_NOT_VALID("apierror_actionid_not_valid", R.string.apierror_actionid_not_valid, false),
    ACCESS_DENIED("apierror_access_denied", R.string.apierror_access_denied, true),
    IO_FAILURE("apierror_io_failure", R.string.apierror_io_failure, false),
    ILLEGAL_ARGUMENT("apierror_illegal_argument", R.string.apierror_illegal_argument, true),
    ILLEGAL_STATE("apierror_illegal_state", R.string.apierror_illegal_state, true),
    TAN_INCORRECT("apierror_tan_incorrect", R.string.apierror_tan_incorrect, false), // <-- TAN not correct. User can try again.
    TAN_ILLEGAL_STATE("apierror_tan_illegal_state", R.string.apierror_tan_illegal_state, false), // <-- TAN not correct anymore. A new TAN will be needed.
    USER_ACTION_NOT_FINISHED("apierror_user_action_not_finished", 0, false),
    PRECHECK_REQUIRED("apierror_precheck_required", R.string.apierror_precheck_required, true),
    ECHECK_REQUIRED("apierror_echeck_required", R.string.apierror_echeck_required, true),
    LEGALNOTICES_CONFIRMATION_MISSING("apierror_legalnotices_confirmation_missing", R.string.apierror_legalnotices_confirmation_missing, true),
    AUTOIDENT_REQUIRED("apierror_autoident_required", R.string.apierror_autoident_required, true),
    APPOINTMENT_NOT_AVAILABLE("apierror_appointment_not_available", R.string.apierror_appointment_not_available, true),
    SHOW_ENDUSERDIALOG("apierror_show_enduserdialog", 0, true),
    EID_AUTHADA_REQUIRED("apierror_eid_authada_required", R.string.apierror_eid_authada_required, true),
    /**
     * The key and the resource name differ here. The key is apierror_ident_not_supported but the
     * resource is R.string.ident_not_supported.
     */
    IDENT_NOT_SUPPORTED("apierror_ident_not_supported", R.string.ident_not_supported, true),
    SESSION_EXPIRED("apierror_session_expired", R.string.apierror_session_expired, true),
    CERTIFICATE_PINNING_FAILED("apierror_certificate_pinning_failed", R.string.apierror_certificate_pinning_failed, true);

    private final String messageKey;
    private final int messageID;
    private final boolean fatal;

    /**
     * Text that can be overwritten and will be displayed as this error message
     */
    private String messageText;

    /**
     * Title that can be overwritten and will be displayed as this error message
     */
    private String title;

    /**
     * Constructor
     * @param messageKey The key of the message in the corresponding properties resource
     * @param messageID The corresponding resource ID
     * @param fatal If true, this error is fatal
     */
    EApiResult(String messageKey, int messageID, boolean fatal) {
        this.messageKey = messageKey;
        this.messageID = messageID;
        this.fatal = fatal;
        // Both start as empty strings, so the getters return null only after a setter has been
        // passed null.
        this.messageText = "";
        this.title = "";
    }

    public String getMessageKey() {
        return messageKey;
    }

    public int getMessageID() {
        return messageID;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}

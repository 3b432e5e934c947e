package de.evvono.digital_signing.plugin;

/**
 * all steps of the signing process.
 * the CurrentStepHandler is called with the step, which will be processed
 */
public enum EDigitalSigningCurrentStep {

        // start
        START,
        /**
         * Raised by DigitalSigningActivity when the storage permission is denied, before START is
         * ever handled.
         */
        NO_WRITE_PERMISSION_EXTERNAL_STORAGE,

        // followups
        QES_POSSIBLE,
        QES_NOT_POSSIBLE,
        LOAD_UNSIGNED_DOCUMENTS_SUCCESSFUL,
        LOAD_UNSIGNED_DOCUMENTS_FAILED,
        LOAD_UNSIGNED_DOCUMENTS_NEED_NEW_SESSION,

        SHOW_DOCUMENT_BACK_NAVIGATION,
        SHOW_UNSIGNED_DOCUMENT,
        SHOW_LEGALTERMS,
        SHOW_LEGALTERMS_BACK_NAVIGATION,
        SIGN_DOCUMENTS,
        SIGN_DOCUMENTS_BACK_NAVIGATION,
        SIGN_DOCUMENTS_SUCCESSFUL,
        FINISH_WITH_SUCCESS,

        CANCELED_BY_USER
}

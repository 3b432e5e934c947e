/*
 * Holds one snapshot of a self-identification process: its status, the current step, a success
 * flag with a message, and three feature switches. Every value is set once by the constructor and
 * only read back through getters. No setter exists here even though the fields are not final.
 */
package de.evvono.mobile_app.sdk.internal;

public class SelfIdentStatus {

    private ESelfIdentStatus status;
    private ESelfIdentCurrentStep currentStep;
    /**
     * Boxed Boolean, so null is possible. The same holds for the three switches below, and
     * unboxing a null one to boolean throws NullPointerException.
     */
    private Boolean success;
    private String message;
    private Boolean livenessDetectionEnabled;
    private Boolean extractPortraitFromPass;
    private Boolean rescanOfIdDocumentAllowed;

    /**
     * No argument is checked, so any of the seven may be null and is stored exactly as passed.
     */
    public SelfIdentStatus(ESelfIdentStatus status,
                           ESelfIdentCurrentStep currentStep,
                           Boolean success,
                           String message,
                           Boolean livenessDetectionEnabled,
                           Boolean extractPortraitFromPass,
                           Boolean rescanOfIdDocumentAllowed) {
        this.status = status;
        this.currentStep = currentStep;
        this.success = success;
        this.message = message;
        this.livenessDetectionEnabled = livenessDetectionEnabled;
        this.extractPortraitFromPass = extractPortraitFromPass;
        this.rescanOfIdDocumentAllowed = rescanOfIdDocumentAllowed;
    }

    public ESelfIdentCurrentStep getCurrentStep() {
        return currentStep;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getLivenessDetectionEnabled() {
        return livenessDetectionEnabled;
    }

    public Boolean getExtractPortraitFromPass() {
        return extractPortraitFromPass;
    }

    public ESelfIdentStatus getStatus() {
        return status;
    }

    public Boolean getRescanOfIdDocumentAllowed() {
        return rescanOfIdDocumentAllowed;
    }
}

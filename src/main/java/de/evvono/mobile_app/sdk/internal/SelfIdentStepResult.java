/*
 * Immutable value for one self-ident step outcome, holding exactly what the constructor was given.
 * The flags are boxed Booleans, so callers must handle null before unboxing them.
 */
package de.evvono.mobile_app.sdk.internal;

/**
 * The outcome of a self-ident step. No value is checked; each may be null.
 */
public class SelfIdentStepResult {
    private final ESelfIdentStatus status;
    private final ESelfIdentCurrentStep currentStep;
    /**
     * Boxed so that an absent value can stay null. Using getRetryAllowed() directly in a condition
     * unboxes it and throws NullPointerException when it is null.
     */
    private final Boolean retryAllowed;
    private final Boolean success;
    private final String message;

    public SelfIdentStepResult(ESelfIdentStatus status, ESelfIdentCurrentStep currentStep, Boolean retryAllowed, Boolean success, String message) {
        this.status = status;
        this.currentStep = currentStep;
        this.retryAllowed = retryAllowed;
        this.success = success;
        this.message = message;
    }

    public ESelfIdentStatus getStatus() {
        return status;
    }

    public ESelfIdentCurrentStep getCurrentStep() {
        return currentStep;
    }

    public Boolean getRetryAllowed() {
        return retryAllowed;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}

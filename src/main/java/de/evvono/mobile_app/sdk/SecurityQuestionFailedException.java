/*
 * Signals a wrong answer to a security question and keeps the question text, which
 * getSecretQuestion returns. The one-argument constructor supplies a default message; the
 * two-argument form lets the caller set it.
 */
package de.evvono.mobile_app.sdk;

/**
 * Is thrown when a security question was not answered correctly.
 */
public class SecurityQuestionFailedException extends WebIdMobileAppSdkException {
    
    private final String secretQuestion;

    public SecurityQuestionFailedException(String secretQuestion) {
        this("Required security question was not answered correctly.", secretQuestion);
    }

    public SecurityQuestionFailedException(String message, String secretQuestion) {
        super(message);
        this.secretQuestion = secretQuestion;
    }

    public String getSecretQuestion() {
        return secretQuestion;
    }
}

/*
 * Checks an action id and rejects bad input with an IllegalArgumentException, or a subtype of it,
 * whose message names the argument.
 */
package de.evvono.mobile_app.sdk.impl;

import de.evvono.mobile_app.sdk.AssertNotEmptyArgumentException;
import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;

/**
 * Checks user-action input before it is sent. An action id is exactly nine digits.
 */
public class UserActionValidator {

    private static final int ACTION_ID_LENGTH = 9;

    /**
     * @throws IllegalArgumentException If the action id is null, empty or not nine digits. The
     *                                  message starts with "actionId".
     */
    public void validateActionId(final String actionId) throws IllegalArgumentException {
        // Null and empty input are checked first, so each gets its own exception type before the
        // format test runs.
        if (actionId == null) throw new AssertNotNullArgumentException("actionId");
        if (actionId.isEmpty()) throw new AssertNotEmptyArgumentException("actionId");
        // Length and digits are tested together. Both "12345678" (eight digits) and "12345678a"
        // (nine characters, one not a digit) fail, and only the ASCII characters 0 to 9 count as
        // digits.
        if (actionId.length() != ACTION_ID_LENGTH || !actionId.chars().allMatch(c -> c >= '0' && c <= '9')) {
            throw new IllegalArgumentException("actionId must consist of " + ACTION_ID_LENGTH + " digits!");
        }
    }
}

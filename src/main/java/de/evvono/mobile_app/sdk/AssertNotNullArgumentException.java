/*
 * Unchecked, so constructors can throw it without declaring it; "actionId" gives "actionId cannot
 * be null!".
 */
package de.evvono.mobile_app.sdk;

/**
 * Thrown for a required argument that is null. The message starts with the argument's name.
 */
public class AssertNotNullArgumentException extends IllegalArgumentException {

	public AssertNotNullArgumentException(String argumentName) {
		super(argumentName + " cannot be null!");
	}
}

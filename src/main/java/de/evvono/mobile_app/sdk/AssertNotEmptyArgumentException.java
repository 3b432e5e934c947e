/*
 * An unchecked argument error; for example, "tan" gives the message "tan cannot be empty!".
 */
package de.evvono.mobile_app.sdk;

/**
 * Thrown for a required argument that is empty. The message starts with the argument's name.
 */
public class AssertNotEmptyArgumentException extends IllegalArgumentException {

	public AssertNotEmptyArgumentException(String argumentName) {
		super(argumentName + " cannot be empty!");
	}
}

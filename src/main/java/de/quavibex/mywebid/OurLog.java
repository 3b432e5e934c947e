/*
 * Debug logging hook whose method body is empty, so calls do nothing.
 */
package de.quavibex.mywebid;

public class OurLog {
	public static void d(String tag, String message) {
	}
}

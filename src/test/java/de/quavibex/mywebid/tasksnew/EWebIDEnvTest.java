/*
 * Tests that EWebIDEnv normalizes and validates action ids and finds the environment from an id's
 * prefix or from a URI's host and port.
 */
package de.quavibex.mywebid.tasksnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;

import org.junit.Test;

public class EWebIDEnvTest {

  @Test
  public void normalizesAndValidatesActionIds() {
    // The prefix, spaces and the en dash are removed, leaving the nine digits.
    assertEquals("123456789", EWebIDEnv.normalizeActionId("#2* 123 456–789"));
    // Only the three-character prefix goes; the space after it stays.
    assertEquals(" 123", EWebIDEnv.removePrefixFromActionId("#1* 123"));
    assertEquals("123456789", EWebIDEnv.removePrefixFromActionId("123456789"));

    assertTrue(EWebIDEnv.isValidActionId("123456789"));
    assertTrue(EWebIDEnv.isValidActionId("#2*123 456 789"));
    // Valid means exactly nine digits once any known prefix is removed. An unknown prefix such as
    // "#9*" and the empty string are both invalid.
    assertFalse(EWebIDEnv.isValidActionId("12345678"));
    assertFalse(EWebIDEnv.isValidActionId("1234567890"));
    assertFalse(EWebIDEnv.isValidActionId("12345678a"));
    assertFalse(EWebIDEnv.isValidActionId("#9*123456789"));
    assertFalse(EWebIDEnv.isValidActionId(""));
  }

  @Test
  public void findsTheEnvironmentFromPrefixAndHost() {
    assertEquals(EWebIDEnv.STAGING, EWebIDEnv.retrieveEnvFromActionId("#1*123456789"));
    assertEquals(EWebIDEnv.LOCAL, EWebIDEnv.retrieveEnvFromActionId("#2*123456789"));
    assertEquals(EWebIDEnv.PROD_CERTTEST, EWebIDEnv.retrieveEnvFromActionId("#5*123456789"));
    // Without a prefix the action id maps to production.
    assertEquals(EWebIDEnv.PRODUCTION, EWebIDEnv.retrieveEnvFromActionId("123456789"));

    // The host is matched regardless of case, and the path does not matter.
    assertEquals(EWebIDEnv.LOCAL, EWebIDEnv.retrieveEnvFromUri(URI.create("https://DevHost.example/x/aid/123456789")));
    assertEquals(EWebIDEnv.RELEASE, EWebIDEnv.retrieveEnvFromUri(URI.create("https://release.ident-vendor.example/aid/1")));
    // The port alone tells the two release environments apart.
    assertEquals(EWebIDEnv.RELEASE_41443, EWebIDEnv.retrieveEnvFromUri(URI.create("https://release.ident-vendor.example:41443/aid/1")));
    // An unknown host falls back to production.
    assertEquals(EWebIDEnv.PRODUCTION, EWebIDEnv.retrieveEnvFromUri(URI.create("https://unknown.example/aid/1")));
  }
}

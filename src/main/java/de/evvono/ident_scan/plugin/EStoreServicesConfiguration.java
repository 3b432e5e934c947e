/*
 * Picks between the standard and the UI-test store setup; IdentScanActivity always passes
 * STANDARD.
 */
package de.evvono.ident_scan.plugin;

public enum EStoreServicesConfiguration {
    STANDARD,
    UITEST
}

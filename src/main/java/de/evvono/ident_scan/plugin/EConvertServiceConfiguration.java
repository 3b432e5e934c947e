/*
 * Selects how ConvertService builds result converters; STANDARD is the only value and also the
 * default.
 */
package de.evvono.ident_scan.plugin;

public enum EConvertServiceConfiguration {

    STANDARD
}

/*
 * Outcome codes for API calls; the callers shown treat only SUCCESS as success and every other
 * value as failure.
 */
package de.evvono.ident_scan.plugin;

/**
 * all possible API calls result
 */
public enum EApiResult {
    SUCCESS,
    ILLEGAL_ARGUMENT,
    AUTHENTICATION_FAILED,
    ACCESS_DENIED,
    USERACTION_NOT_FOUND,
    ILLEGAL_STATE,

    SESSION_EXPIRED,
    IO_500,
    GENERIC_IO,

    DOMAIN_CONVERT_FAILED,
    IO;


}

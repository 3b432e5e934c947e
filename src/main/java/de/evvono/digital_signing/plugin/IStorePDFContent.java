/*
 * Callback that receives a LocalPdfDocument whose content is to be stored.
 */
package de.evvono.digital_signing.plugin;

public interface IStorePDFContent {
    void store(LocalPdfDocument doc);
}

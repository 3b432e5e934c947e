/*
 * Holds one PDF as Base64 text with a file name and label; nothing is validated, and the content
 * is returned still encoded.
 */
package de.evvono.mobile_app.sdk.internal;

public class PdfDocument {

    private String contentAsBase64;
    private String filename;
    private String label;

    public PdfDocument(final String contentAsBase64, final String filename, final String label) {
        this.contentAsBase64 = contentAsBase64;
        this.filename = filename;
        this.label = label;
    }

    public String getContentAsBase64() { return contentAsBase64; }
    public String getFilename() { return filename; }
    public String getLabel() { return label; }
}

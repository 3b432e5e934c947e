package de.evvono.digital_signing.plugin;

/**
 * This class represents a locally stored document including name and label information and optionally its decoded content.
 */
public class LocalPdfDocument
{
    /**
     * The name of the pdf file in the directory. This is the file type including the short name and the file type specification.
     */
    private final String shortFilename;

    /**
     * The absolute filename including its absolute path.
     */
    private final String absoluteFilename;

    /**
     * The label for this shortFilename.
     */
    private final String label;

    /**
     * Additional field, which might be used to cache the content of a document.
     */
    private final byte[] decodedContent;

    /**
     * This flag indicates, wether the content was fully displayed by the user or not. If it was fully shown, true, otherwise false.
     */
    private boolean allPagesShown = false;

    /**
     * Builds a document without content. saveLocalPdfDocument returns false for such a document.
     */
    public LocalPdfDocument(String shortFilename, String absoluteFilename, String label)
    {
        this.shortFilename = shortFilename;
        this.absoluteFilename = absoluteFilename;
        this.label = label;
        this.decodedContent = null;
        this.allPagesShown = false;
    }

    /**
     * The array is kept as passed and is not copied.
     */
    public LocalPdfDocument(String shortFilename, String absoluteFilename, String label, byte[] decodedContent)
    {
        this.shortFilename = shortFilename;
        this.absoluteFilename = absoluteFilename;
        this.label = label;
        this.decodedContent = decodedContent;
        this.allPagesShown = false;
    }

    public String getShortFilename()
    {
        return shortFilename;
    }

    public String getAbsoluteFilename()
    {
        return absoluteFilename;
    }

    public String getLabel()
    {
        return label;
    }

    /**
     * May be null, and returns the stored array itself.
     */
    public byte[] getDecodedContent()
    {
        return decodedContent;
    }

    /**
     * Starts false in both constructors and changes only through the setter.
     */
    public boolean getAllPagesShown()
    {
        return allPagesShown;
    }

    public void setAllPagesShown(boolean allPagesShown)
    {
        this.allPagesShown = allPagesShown;
    }
}

/*
 * Immutable holder pairing an image file with its MIME type and image kind. The constructor
 * rejects any null argument, so none of the getters ever returns null.
 */
package de.evvono.mobile_app.sdk.internal;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;

import java.io.File;

/**
 * An image file for a self-ident step, with its MIME type and kind.
 */
public final class SelfIdentImage {
    private final File file;
    private final String mimeType;
    private final EImageType imageType;

    public SelfIdentImage(final File file, final String mimeType, final EImageType imageType) {
        // The checks run in parameter order, so when both file and mimeType are null the exception
        // is created with "file", the first null argument.
        if (file == null) throw new AssertNotNullArgumentException("file");
        if (mimeType == null) throw new AssertNotNullArgumentException("mimeType");
        if (imageType == null) throw new AssertNotNullArgumentException("imageType");

        this.file = file;
        this.mimeType = mimeType;
        this.imageType = imageType;
    }

    public File getFile() {
        return file;
    }

    public String getMimeType() {
        return mimeType;
    }

    public EImageType getImageType() {
        return imageType;
    }
}

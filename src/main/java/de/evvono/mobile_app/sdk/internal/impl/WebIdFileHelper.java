/*
 * Reads a file completely into a byte array for upload. The private constructor means the class is
 * only used through its static method.
 */
package de.evvono.mobile_app.sdk.internal.impl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helpers for uploads.
 */
public final class WebIdFileHelper {

    private WebIdFileHelper() {}

    /**
     * Reads the whole file into memory.
     */
    public static byte[] convertFileToByteArray(final File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}

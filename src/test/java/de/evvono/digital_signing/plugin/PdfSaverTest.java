/*
 * Drives PdfSaver in the order its state needs: init, then saveDocuments to write or hold decoded
 * Base64 content, then saveToPublicDownloads to copy held documents, and cleanUp last. SDK_INT is
 * patched to P for the by-path branch and restored in finally, so the MediaStore branch runs at
 * the unpatched level.
 */
package de.evvono.digital_signing.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;


import de.evvono.mobile_app.sdk.internal.PdfDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * PdfSaver's file names: the private folder, kept-in-memory documents, and free names in the public Downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfSaverTest {

    /**
     * Base64-encoded before saving and compared after decoding, so the round trip must keep every
     * byte.
     */
    private static final byte[] CONTENT = "%PDF-1.4 test".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void documentsAreNamedInsideTheirFoldersAndCopiesInDownloadsGetAFreeName() {
        Context context = RuntimeEnvironment.getApplication();
        PdfSaver.init(context);
        String privateDir = context.getFilesDir().getAbsolutePath() + "/PDFS";
        String b64 = Base64.encodeToString(CONTENT, Base64.NO_WRAP);

        // With true the files are written: contract.pdf lands in privateDir, while ../outside.pdf
        // is left out of the result and not written one level up, so the list has one entry.
        List<LocalPdfDocument> saved = PdfSaver.saveDocuments(Arrays.asList(
                new PdfDocument(b64, "contract.pdf", "Contract"),
                new PdfDocument(b64, "../outside.pdf", "Outside")), context, true);
        assertEquals(1, saved.size());
        assertEquals(privateDir + "/contract.pdf", saved.get(0).getAbsoluteFilename());
        assertTrue(new File(privateDir, "contract.pdf").isFile());
        assertFalse(new File(context.getFilesDir(), "outside.pdf").exists());

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // With false nothing is written: the entry gets a Downloads path and keeps its decoded
        // bytes in memory.
        List<LocalPdfDocument> inMemory = PdfSaver.saveDocuments(
                Collections.singletonList(new PdfDocument(b64, "signed.pdf", "Signed")), context, false);
        assertEquals(downloads.getAbsolutePath() + "/signed.pdf", inMemory.get(0).getAbsoluteFilename());
        assertArrayEquals(CONTENT, inMemory.get(0).getDecodedContent());
        assertFalse(new File(downloads, "signed.pdf").exists());

        // before Android 10 the copies are written by path, and a taken name gets a letter appended
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            // The by-path branch writes straight into the folder, so it must exist. Saving the
            // same list twice makes the second copy avoid the name the first one took.
            downloads.mkdirs();
            String first = PdfSaver.saveToPublicDownloads(inMemory, context).get(0).getAbsoluteFilename();
            String second = PdfSaver.saveToPublicDownloads(inMemory, context).get(0).getAbsoluteFilename();
            assertEquals(downloads.getAbsolutePath() + "/signed.pdf", first);
            assertTrue(second, second.matches(java.util.regex.Pattern.quote(downloads.getAbsolutePath()) + "/signed[a-z]\\.pdf"));
            assertTrue(new File(first).isFile());
            assertTrue(new File(second).isFile());
        } finally {
            // Restoring in finally keeps the patched level from leaking into the MediaStore part
            // and into other tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // from Android 10 through MediaStore: an entry whose content cannot be written is removed, not shown
        assertTrue(PdfSaver.saveToPublicDownloads(Collections.singletonList(new LocalPdfDocument("empty.pdf", null, "Empty", null)), context).isEmpty());
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        assertEquals(1, resolver.getDeletedUris().size());
        assertTrue(resolver.getUpdateStatements().isEmpty());

        PdfSaver.cleanUp();
        // listFiles returns an empty array here, not null, so cleanUp empties the folder but keeps
        // the folder itself.
        assertEquals(0, new File(privateDir).listFiles().length);
    }
}

package de.evvono.digital_signing.plugin;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import de.evvono.mobile_app.sdk.internal.PdfDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * This class is a helper class for saving PDF documents in specified directories by saving the documents in a subfolder of the application storage and removing possible conflicts on file names in the documents folder of the mobile device.
 */
public class PdfSaver
{
    /**
     * This attribute imposes the directory path for the private pdf download folder.
     */
    public static String PRIVATE_PDF_DIRECTORY;

    /**
     * Static initialization method for the global attribute =PRIVATE_PDF_DIRECTORY= with dependency to the application context.
     *
     * @param context The application context for the <code>getFilesDir()</code>.
     */
    public static void init(Context context)
    {
        // Every other method builds its paths from this field, so init must run before them.
        PRIVATE_PDF_DIRECTORY = context.getFilesDir().getAbsolutePath() + "/PDFS";

        File privatePdfDir = new File(PRIVATE_PDF_DIRECTORY);

        //Create folder directory, if it does not exist.
        if (privatePdfDir.exists() == false || privatePdfDir.isDirectory() == false)
        {
            privatePdfDir.mkdir();
            Log.d("PRIVATE DIR", "the PdfSaver has CREATED a private folder (SUCCESS)");
        }
        else //If folder exists and is not empty, delete its files.
        {
            // The folder exists and is a directory here, so listFiles returns an array.
            if (privatePdfDir.listFiles().length == 0)
            {
                Log.d("PRIVATE DIR", "the PDFSaver has FOUND a private folder and it's EMPTY (SUCCESS)");
            }
            else
            {
                Log.d("PRIVATE DIR", "the PdfSave has FOUND a private folder and it's NOT EMPTY (FAILURE)");
                // Removes files left from an earlier run, so the folder starts empty.
                cleanUp();
            }
        }
    }

    /**
     * This method removes all documents from the application storage directory.
     */
    public static void cleanUp()
    {
        // Nothing to clean before init has set the folder, e.g. when the plugin ends before signing starts.
        if (PRIVATE_PDF_DIRECTORY == null)
            return;

        File privatePdfDir = new File(PRIVATE_PDF_DIRECTORY);

        // The folder must exist, or listFiles returns null.
        File[] children = privatePdfDir.listFiles();

        // Only direct children are deleted, and the delete results are ignored. The check below
        // reports how many entries remain.
        for (File file : children)
        {
            file.delete();
        }

        if (privatePdfDir.listFiles().length == 0)
        {
            Log.d("PRIVATE DIR", "cleaned the private folder, NO FILES REMAIN (SUCCESS)");
        }
        else
        {
            Log.d("PRIVATE DIR", "cleaned the private folder " + privatePdfDir.listFiles().length + " FILES REMAIN (FAILURE)");
        }

    }

    /**
     * This method saves a list of PdfDocuments and returns the saved documents in a corresponding LocalPdfDocument list.
     * @param toSave The list of documents to save.
     * @param context The application context for providing the getFilesDirectory and storing the files.
     * @param isPrivate If true, all documents are saved in the application's private storage. If false, they are only kept in memory.
     * @return The list of documents saved to the local storage system.
     */
    public static List<LocalPdfDocument> saveDocuments(List<PdfDocument> toSave, Context context, boolean isPrivate)
    {
        List<LocalPdfDocument> downloadQueue = new ArrayList<>();
        LocalPdfDocument tempNewPdf = null;

        for(PdfDocument pdfDoc : toSave)
        {
            // Null results are dropped, so the returned list can be shorter than toSave and its
            // positions may not match.
            tempNewPdf = (isPrivate) ? saveDocumentToPrivateDirectory(pdfDoc, context) : saveDocumentToMemory(pdfDoc);

            if (tempNewPdf != null)
                downloadQueue.add(tempNewPdf);
        }

        return downloadQueue;
    }

    /**
     * This method saves the local pdfs into the public downloads folder. If it is android version prior to api level 29, the fileWriter method is used. If it is api level 29 or above, the mediaStore class will be used instead.
     *
     * @param toSave Accepts a list of LocalPdfDocument (used for specifying source directory).
     * @param context Current activity context.
     *
     * @return Returns a list of copies of the contents of LocalPdfDocument.
     */
    public static List<LocalPdfDocument> saveToPublicDownloads(List<LocalPdfDocument> toSave, Context context)
    {
        List<LocalPdfDocument> result;

        // Q is API level 29. From there on, Downloads is written through MediaStore, not by a
        // direct file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            result = saveToPublicDownloadsViaMediaStore(toSave, context);
        }
        else
        {
            String newFileName;

            result = new ArrayList<>();
            Random r = new Random();
            char newFileAppendix;

            File newFile;

            String defaultFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

            for (LocalPdfDocument document : toSave)
            {
                newFileName = defaultFilePath + "/" + document.getShortFilename();

                newFile = new File(newFileName);

                // append random letters until the file name is free
                while (newFile.exists() == true)
                {
                    // Adds one random lowercase letter before the first dot of the file name, or at
                    // its end when it has none, and sets the ending to ".pdf". For example,
                    // ".../report.pdf" becomes ".../reportq.pdf". The loop ends only when a free name
                    // is found.
                    newFileAppendix = (char) (r.nextInt(26) + 'a');

                    int dot = newFileName.indexOf('.', newFileName.lastIndexOf('/') + 1);
                    newFileName = newFileName.substring(0, dot < 0 ? newFileName.length() : dot) + newFileAppendix + ".pdf";

                    newFile = new File(newFileName);
                }

                // Rejects names that resolve outside Downloads, for example through "..".
                if (isInsideDirectory(newFile, defaultFilePath) == false)
                {
                    Log.d("FILE WRITING", "A file was NOT written into the public downloads folder (FAILURE)");
                    continue;
                }

                // Keeps the original short name, even if the file was renamed on disk, and the new
                // absolute path.
                LocalPdfDocument tempNewPdf = new LocalPdfDocument(document.getShortFilename(), newFileName, document.getLabel(), document.getDecodedContent());

                if (saveLocalPdfDocument(tempNewPdf) == true)
                {
                    result.add(tempNewPdf);
                    Log.d("FILE WRITING", "A file was successfully written into the public downloads folder (SUCCESS)");
                }
                else
                    Log.d("FILE WRITING", "A file was NOT written into the public downloads folder (FAILURE)");
            }
        }

        return result;
    }

    /**
     * This method saves a local pdf document to the specified file path.
     * @param document The local pdf document to save.
     * @return True, if the storing succeeded, false, if the storing failed.
     */
    public static boolean saveLocalPdfDocument(LocalPdfDocument document)
    {
        // Nothing is written when there is no content.
        if (document.getDecodedContent() != null)
        {
            return savePdfDocumentDecodedContent(document.getAbsoluteFilename(), document.getDecodedContent());
        }
        else
            return false;
    }

    // Helper functions

    /**
     * This method stores a pdf document to a private directory by decoding its Base64 content and storing the resulting byte array as a pdf file under the given filename path.
     */
    private static LocalPdfDocument saveDocumentToPrivateDirectory(PdfDocument document, Context context)
    {
        // The file name comes from the document, so the check below is needed before writing.
        String absoluteFilename = PRIVATE_PDF_DIRECTORY + "/" + document.getFilename();

        if (isInsideDirectory(new File(absoluteFilename), PRIVATE_PDF_DIRECTORY) == false)
        {
            Log.d("FILE WRITING", "A file was NOT written into the private folder (FAILURE)");
            return null;
        }

        // Base64.decode throws IllegalArgumentException on invalid input. It is not caught here.
        LocalPdfDocument result = new LocalPdfDocument(document.getFilename(), absoluteFilename, document.getLabel(), Base64.decode(document.getContentAsBase64(), Base64.DEFAULT));

        if (saveLocalPdfDocument(result))
        {
            Log.d("FILE WRITING", "A file was successfully written into the private folder (SUCCESS)");
            return result;
        }
        else
            Log.d("FILE WRITING", "A file was NOT written into the private folder (FAILURE)");

        return null;
    }

    /**
     * This method checks whether the given file lies within the given directory.
     */
    private static boolean isInsideDirectory(File file, String directory)
    {
        try
        {
            String base = new File(directory).getCanonicalPath();
            String target = file.getCanonicalPath();
            // Adding the separator stops "/a/PDFS2/x" from matching "/a/PDFS", and it rejects the
            // directory itself. A failure to resolve the path counts as outside.
            return target.startsWith(base + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * This method stores the decoded content of a PdfDocument to the given file path.
     */
    private static boolean savePdfDocumentDecodedContent(String absoluteFilename, byte[] decodedDocument)
    {
        File file = new File(absoluteFilename);

        try
        {
            // If the file already exists, FileOutputStream below truncates it and writes it again.
            file.createNewFile();

            // The stream is closed also when the write fails.
            try (FileOutputStream fileOutput = new FileOutputStream(file))
            {
                fileOutput.write(decodedDocument);
            }

            // Any exception during writing gives false.
            return true;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * This method writes file to publicDownload folder using the mediaStore api. For Android version API level 29 (Android 10) or above.
     *
     * @param toSave Accepts a list of LocalPdfDocument.
     * @param context Current activity context
     *
     * @return Returns a list of copies of the contents of LocalPdfDocument.
     */
    private static List<LocalPdfDocument> saveToPublicDownloadsViaMediaStore(List<LocalPdfDocument> toSave, Context context)
    {
        List<LocalPdfDocument> result = new ArrayList<>();
        Uri collection;
        Uri file;

        for (LocalPdfDocument document : toSave)
        {
            collection = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

            ContentValues contentDetails = new ContentValues();
            contentDetails.put(MediaStore.MediaColumns.DISPLAY_NAME,
                    document.getShortFilename());
            // IS_PENDING set to 1 keeps the new entry hidden from other apps until it is reset
            // below.
            contentDetails.put(MediaStore.MediaColumns.IS_PENDING, 1);

            ContentResolver cResolver = context.getContentResolver();

            file = cResolver.insert(collection, contentDetails);

            try
            {
                // The stream is closed also when the write fails.
                try (OutputStream fileOutput = cResolver.openOutputStream(file, "w"))
                {
                    fileOutput.write(document.getDecodedContent());
                }

                // MediaStore gives a Uri, not a path, so the copy has no absolute file name.
                result.add(new LocalPdfDocument(document.getShortFilename(), null, document.getLabel(), document.getDecodedContent()));
                Log.d("FILE WRITING", "Writing to public Download folder with MediaStore did succeed (SUCCESS)");

            }
            catch (Exception e)
            {
               e.printStackTrace();
                Log.d("FILE WRITING", "Writing to public Download folder with MediaStore did not succeed (FAILURE)");
                // A broken or empty entry is removed instead of being made visible.
                if (file != null)
                    cResolver.delete(file, null, null);
                continue;
            }
            // Runs only after the write succeeded, so only a complete entry is made visible.
            contentDetails.put(MediaStore.MediaColumns.IS_PENDING, 0);
            cResolver.update(file, contentDetails, null, null);
        }

        return result;
    }

    /**
     * This method converts a PdfDocument into a LocalPdfDocument by decoding the content, referencing a path in the public downloads folder and defining a label for the document information.
     *
     * @param document The PdfDocument to store.
     *
     * @return The equivalent LocalPdfDocument of the provided PdfDocument.
     */
    private static LocalPdfDocument saveDocumentToMemory(PdfDocument document)
    {
        // Nothing is written to disk here. The path is only recorded for a later save.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

        byte[] content = Base64.decode(document.getContentAsBase64(), Base64.DEFAULT);

        String filename = path + "/" + document.getFilename();

        return new LocalPdfDocument(document.getFilename(), filename, document.getLabel(), content);
    }
}

package de.evvono.ident_scan.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers. None of them checks the bitmap for null.
 */
public class ImageUtils
{
    /**
     * Converts and compresses Bitmap as ByteArrayOutputStream with given Quality
     * @param bitmap Input Bitmap
     * @param quality Quality [0...100]
     * @return ByteArrayOutputStream with Bitmap as compressed JPEG, or null if compression fails
     */
    private static ByteArrayOutputStream convertToByteArrayOutputStreamAsJPG( Bitmap bitmap, int quality )
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Bitmap.compress only fills the in-memory stream. Nothing reaches disk until writeTo.
        boolean result = bitmap.compress( Bitmap.CompressFormat.JPEG, quality, stream );
        if ( result )
            return stream;
        else
            return null;
    }

    private static boolean writeByteArrayOutputStreamToFile( ByteArrayOutputStream stream, String filePath )
    {
        // A null stream means compression failed, so nothing is written.
        if (stream == null)
            return false;

        try ( FileOutputStream out = new FileOutputStream( new File( filePath )) )
        {
            stream.writeTo( out );
            return true;
        }
        catch ( IOException e )
        {
            // The IOException is printed, and false tells the caller that the write failed.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Compresses and saves Bitmap to filePath as JPG with given quality.
     * @param bitmap Input Bitmap
     * @param quality Value between 0...100, where 100 = best quality with most file size and 0 = worst quality with lowest file size.
     * @param filePath Target file path of JPG file.
     * @return returns size of the compressed JPG data, or 0 if compression or writing fails.
     */
    public static int saveBitmapAsJPG( Bitmap bitmap, int quality, String filePath )
    {
        // Convert bitmap to byte array
        ByteArrayOutputStream stream = convertToByteArrayOutputStreamAsJPG(bitmap, quality);
        if (stream == null)
            return 0;
        // The size is taken from the compressed bytes before writing. It is returned only if the
        // file write then succeeds.
        int fileSize = stream.size();

        // Write to file.
        if (!writeByteArrayOutputStreamToFile( stream, filePath ))
            return 0;

        return fileSize;
    }


    /**
     * Reduce Bitmap to smallest side same as maxLengthParam if size is bigger than smallest side.
     * @param bitmap Input Bitmap.
     * @param maxLengthParam Max value by smallest side of Bitmap.
     * @return Returns Resized Bitmap with same aspect ratio or same Bitmap if size is OK.
     */
    public static Bitmap reduceBitmapBySmallestSideLength( Bitmap bitmap, int maxLengthParam )
    {
        int smallestSide = 0;
        // For a square bitmap either side gives the same value.
        if (bitmap.getWidth() <= bitmap.getHeight())
            smallestSide = bitmap.getWidth();
        else
            smallestSide = bitmap.getHeight();

        // Never upscales. Example: 3000x4000 with a maximum of 1200 gives factor 0.4, so the
        // result is 1200x1600.
        if (smallestSide <= maxLengthParam)
            return bitmap;

        // The double casts stop integer division from truncating the factor to 0.
        double modifyValue = (double)(maxLengthParam) / (double)(smallestSide);
        return resizeBitmapByFactor(bitmap, modifyValue);
    }


    /**
     * Reduce Bitmap to largest side same as maxLengthParam if size is bigger than largest side.
     * @param bitmap Input Bitmap.
     * @param maxLengthParam Max value by largest side of Bitmap.
     * @return Returns Resized Bitmap with same aspect ratio or same Bitmap if size is OK.
     */
    public static Bitmap reduceBitmapByLargestSideLength( Bitmap bitmap, int maxLengthParam )
    {
        int largestSide = 0;
        if (bitmap.getWidth() <= bitmap.getHeight())
            largestSide = bitmap.getHeight();
        else
            largestSide = bitmap.getWidth();

        // Example: 4000x3000 with a maximum of 2000 gives factor 0.5, so the result is 2000x1500.
        if (largestSide <= maxLengthParam)
            return bitmap;

        double modifyValue = (double)(maxLengthParam) / (double)(largestSide);
        return resizeBitmapByFactor(bitmap, modifyValue);
    }

    /**
     * Resize Bitmap by given percentValue param
     * @param bitmap Input Bitmap.
     * @param percentValue Percent value to resize.
     * @return Returns resized Bitmap.
     */
    public static Bitmap resizeBitmapByPercent( Bitmap bitmap, int percentValue )
    {
        // Example: 50 gives factor 0.5. Values over 100 enlarge the bitmap.
        double modifyValue = (double)(percentValue) / 100.00;
        return resizeBitmapByFactor(bitmap, modifyValue);
    }

    /**
     * Resize Bitmap by given factor value
     * @param bitmap Input Bitmap.
     * @param factorValue Factor value to resize.
     * @return Returns resized Bitmap.
     */
    public static Bitmap resizeBitmapByFactor( Bitmap bitmap, double factorValue )
    {
        int width, height;

        try
        {
            // The cast truncates: 1001 * 0.5 = 500.5 becomes 500. A factor small enough to yield 0
            // makes createScaledBitmap throw, and that is caught below.
            width = (int) ( (double)(bitmap.getWidth()) * factorValue);
            height = (int) ( (double)(bitmap.getHeight()) * factorValue);
            // With filter false, pixels are sampled without smoothing.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        }
        catch ( Exception ex )
        {
            // Any failure returns the unscaled input, so callers cannot tell that scaling was
            // skipped.
            return bitmap;
        }
        return bitmap;
    }

    /**
     * Resize Bitmap to explicit value.
     * @param bitmap Input Bitmap.
     * @param width New width.
     * @param height New height.
     * @return Returns Bitmap.
     */
    public static Bitmap resizeBitmap( Bitmap bitmap, int width, int height )
    {
        try
        {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        }
        catch ( Exception ex )
        {
            // As above, a failure returns the input unchanged.
            return bitmap;
        }
        return bitmap;
    }


    /**
     * Rotate Bitmap if Exif-Data has an mark about it.
     * @param bitmap Input Bitmap.
     * @param filePath File path of Bitmap, if Bitmap was load from this file.
     * @return Returns rotated Bitmap if Exif-Data has an marker, or same Bitmap again.
     */
    public static Bitmap rotateImageIfRequired( Bitmap bitmap, String filePath )
    {
        ExifInterface ei = null;

        try
        {
            // Orientation is read from the file, not the bitmap. If the file cannot be read, the
            // bitmap comes back unrotated.
            ei = new ExifInterface(filePath);
        }
        catch ( Exception ex )
        {
            return bitmap;
        }

        if (ei == null)
            return bitmap;

        // A missing tag counts as normal. Mirrored orientations fall to the default branch and are
        // left as they are.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation)
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(bitmap, 90);

            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(bitmap, 180);

            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(bitmap, 270);

            default:
                return bitmap;
        }
    }

    /**
     * Rotates Bitmap by given degree.
     * @param source Input Bitmap.
     * @param angle Degree to rotate Bitmap in positive or negative integer.  +90 is e.g. turn right.
     * @return Returns a rotated Bitmap.
     */
    private static Bitmap rotateImage(Bitmap source, int angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // With filter true, the rotated pixels are smoothed.
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // The source is recycled. Callers must use only the returned bitmap and never the one they
        // passed in.
        source.recycle();
        return bitmap;
    }


    public static Bitmap loadJPG( String filePath, boolean rotateByExif )
    {
        // Decodes at full resolution. BitmapFactory returns null if the file cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if ( rotateByExif == true )
            bitmap = rotateImageIfRequired(bitmap, filePath);
        return bitmap;
    }

}

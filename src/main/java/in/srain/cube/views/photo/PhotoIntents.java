/*
 * Each launcher casts the context to Activity and starts an intent for a result, so callers must
 * pass an Activity and handle the answer in onActivityResult under their request code. Files are
 * handed over as file URIs. getPathFromUri turns a returned URI back into a file path.
 */
package in.srain.cube.views.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Intents for taking a photo, picking one from the gallery and cropping it; results come back to
 * the activity's onActivityResult with the given request code.
 */
public class PhotoIntents {

    public static void takePhoto(Context context, File outputFile, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the picture to outputFile rather than returning it in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void pickPhoto(Context context, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void crop(Context context, File input, File output, CropOption option, int requestCode) {
        // This action is served by whichever installed activity declares it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(input), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", option.aspectX);
        intent.putExtra("aspectY", option.aspectY);
        intent.putExtra("outputX", option.outputWidth);
        intent.putExtra("outputY", option.outputHeight);
        intent.putExtra("scale", true);
        // With return-data false and EXTRA_OUTPUT set, the cropper writes the JPEG to output
        // instead of placing a bitmap in the result.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * File path of a file or media content uri; null when it can not be found.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI already carries the path. Any other scheme goes to the content resolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor != null) {
            // Only the first row is read. When the query finds no row, path stays null.
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }
}

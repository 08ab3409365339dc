// A plain stand-in for the selectorphoto ImageSelector library, in stubs/, not the real one.
package com.sclusib.selectorphoto;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class ImageSelector {

    private ImageSelector() {
    }

    /** A new, not yet created "IMG_<millis>.jpg" in the public Pictures folder. */
    public static File cameraSetFile(File previous) {
        return newFile(Environment.DIRECTORY_PICTURES, "IMG_", ".jpg");
    }

    /** A new, not yet created "VID_<millis>.mp4" in the public Movies folder. */
    public static File videoSetFile(File previous) {
        return newFile(Environment.DIRECTORY_MOVIES, "VID_", ".mp4");
    }

    public static Intent cameraHQIntent(Uri output) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output);
    }

    public static Intent cameraVideoIntent(Uri output) {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output);
    }

    public static Intent galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // setType alone would clear the data, so both are set together.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    private static File newFile(String type, String prefix, String suffix) {
        File dir = Environment.getExternalStoragePublicDirectory(type);
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + suffix);
    }
}

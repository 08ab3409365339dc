// A plain stand-in for SiliCompressor, in stubs/, not the real one: the video is copied, not
// transcoded.
package com.iceteck.silicompressorr;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

public class SiliCompressor {

    private static final String TAG = "SiliCompressor";

    private SiliCompressor() {
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    /**
     * Copies the video into destinationDir as "VIDEO_<millis>.mp4" and returns the copy's
     * absolute path, or null if the copy failed. Size and bitrate are ignored.
     */
    public String compressVideo(String videoFilePath, String destinationDir, int outWidth,
            int outHeight, int bitrate) throws URISyntaxException {
        File out = new File(destinationDir, "VIDEO_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = new FileInputStream(videoFilePath);
                OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "compressVideo: copy failed", e);
            return null;
        }
        return out.getAbsolutePath();
    }
}

/*
 * Robolectric tests of sending and viewing media in a chat. Each test picks an attach option to
 * capture the intent the app starts, writes a real file where that intent or a MediaStore row
 * points, and feeds the result back through receiveResult. Setup registers MediaProvider under
 * MediaStore's "media" authority, so Uris made by row resolve to file paths. Setup also signs in a
 * user chatting with a second one, whose server-side message list onServer counts. Bubbles are
 * read from the first child of listMessages, and asynchronous loading and uploads are awaited with
 * idleUntil.
 */
package com.bratetro.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetro.app.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaTest extends AppTest {
    /**
     * External storage root; gallery files and files written for capture intents are put under it.
     */
    private File storage;
    /**
     * Value returned by chatWithOther, passed to api to read the second user's side of the chat.
     */
    private String other;

    /** MediaStore's provider: each row Uri answers the file put for it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Maps each row Uri to an absolute file path; static so row can fill it without the
         * provider instance, and cleared before every test.
         */
        static final Map<Uri, String> ROWS = new ConcurrentHashMap<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and order, and returns one row naming the file put for the
         * Uri, so the app can read either its display name or its path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name", "_data"});
            cursor.addRow(new Object[]{new File(ROWS.get(uri)).getName(), ROWS.get(uri)});
            return cursor;
        }
        /**
         * The remaining operations do nothing, because these tests only read rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void chatWithMediaAllowed() throws Exception {
        // ROWS is static, so without this rows from an earlier test would still answer queries.
        MediaProvider.ROWS.clear();
        storage = Environment.getExternalStorageDirectory();
        // Registering under "media" makes MediaStore content Uris, such as those built by row,
        // reach this provider through the content resolver.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        other = chatWithOther(signIn());
    }

    private static Uri row(int id, String path) {
        // For example, row(7, path) appends "/7" to the external images Uri and maps that Uri to
        // path for later queries.
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        MediaProvider.ROWS.put(uri, path);
        return uri;
    }

    /**
     * Writes a real 64x48 JPEG so the app has a decodable image to compress; parent folders are
     * made first because writing into a missing folder fails.
     */
    private static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /**
     * Setting the length gives a file of exactly kib * 1024 bytes, for example 300 gives 307200
     * bytes and 20480 gives 20 MiB.
     */
    private static File sized(File file, long kib) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
            data.setLength(kib * 1024);
        }
        return file;
    }

    /** Opens the clip's sheet and taps an option; answers the intent it started for a result. */
    private static Intent pick(MainActivity main, View option) {
        // The attach button opens the sheet first; the option click then starts the activity whose
        // intent is returned so the test can answer it.
        main.attachFile.performClick();
        option.performClick();
        // getNextStartedActivityForResult takes the latest recorded start, so each pick returns
        // the intent of the option just tapped.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static String output(Intent capture) {
        // A capture intent carries the Uri the camera should write to; the test puts its file at
        // this path before answering.
        return ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
    }

    private static ViewGroup bubbles(MainActivity main) {
        // The bubble views are the children of this first child of listMessages, one per message.
        return (ViewGroup) main.listMessages.getChildAt(0);
    }

    /**
     * The user's own messages are laid out with gravity END, so each of the first count bubbles
     * must have it.
     */
    private static void assertRightBubbles(MainActivity main, int count) {
        assertEquals(count, bubbles(main).getChildCount());
        for (int i = 0; i < count; i++) {
            assertEquals(Gravity.END, ((LinearLayout.LayoutParams) bubbles(main).getChildAt(i).getLayoutParams()).gravity);
        }
    }

    /** How many messages of this type the other user's chat holds on the server. */
    private int onServer(String type) throws Exception {
        // Splitting with limit -1 keeps a trailing empty piece, so n matches always give n + 1
        // pieces; for example two "image" messages give three pieces, hence the minus one.
        return api(other, "GET", "chats/messages", null).split("\"type\":\"" + type + "\"", -1).length - 1;
    }

    /** Runs the looper until Glide has set the loaded picture into the view. */
    private static void idleUntilLoaded(final ImageView image) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The drawable stays null until the loader sets the decoded picture.
                return image.getDrawable() != null;
            }
        });
    }

    private static void idleUntilBubbles(final MainActivity main, final int count) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for an exact count, so an extra bubble keeps the wait going.
                return bubbles(main).getChildCount() == count;
            }
        });
    }

    @Test
    public void galleryAndCameraPhotosAreCompressedUploadedAndShownOnTheRight() throws Exception {
        MainActivity main = openChat();
        Uri gallery = row(7, jpeg(new File(storage, "DCIM/holiday.jpg")).getPath());
        // The gallery result carries the row Uri as data; the app resolves it through
        // MediaProvider to the holiday.jpg path.
        shadowOf(main).receiveResult(pick(main, main.galeriaLinearLayout), Activity.RESULT_OK, new Intent().setData(gallery));
        // The own photo shows in its bubble and in the viewer opened from it.
        idleUntilLoaded((ImageView) bubbles(main).getChildAt(0));
        bubbles(main).getChildAt(0).performClick();
        idleUntilLoaded(viewer(nextStarted(main)).imageContent);
        Intent camera = pick(main, main.cameraLinearLayout);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The JPEG is written at the output path the app chose, and its name is kept to find the
        // compressed copy later.
        String photo = jpeg(new File(output(camera))).getName();
        // A capture result has no data intent, so the app has to read the file from its own output
        // path.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        assertRightBubbles(main, 2);
        // Compressed copies go under the cache's images folder with the source file's name.
        File compressed = new File(main.getCacheDir(), "images");
        assertTrue(new File(compressed, "holiday.jpg").isFile());
        assertTrue(new File(compressed, photo).isFile());
        // Uploads finish in the background, so the server count is polled instead of read once.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return onServer("image") == 2;
            }
        });
    }

    @Test
    public void galleryAndRecordedVideosAreCopiedUploadedAndShownOnceTheServerHasThem() throws Exception {
        MainActivity main = openChat();
        File video = sized(new File(storage, "Movies/trip.mp4"), 300);
        // This gallery video is passed as a file Uri, not as a MediaStore row, with a size of 300
        // KiB.
        shadowOf(main).receiveResult(pick(main, main.videoLinearLayout), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        idleUntilBubbles(main, 1);
        // Right after the bubble appears, the server already counts the video, so the bubble
        // follows the upload.
        assertEquals(1, onServer("video"));

        Intent record = pick(main, main.directVideoLayout);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
        sized(new File(output(record)), 500);
        shadowOf(main).receiveResult(record, Activity.RESULT_OK, null);
        idleUntilBubbles(main, 2);
        assertEquals(2, onServer("video"));
        assertRightBubbles(main, 2);
        // The stand-in copies each one into the app's video folder.
        assertEquals(2, new File(storage, "com.bratetro.app/media/videos").list().length);
    }

    @Test
    public void galleryVideoOf20MiBAndRecordedOneOf40MiBGetTheSizeDialogAndAreNotSent() throws Exception {
        MainActivity main = openChat();
        // 20480 KiB is 20 MiB; the recorded file below is 40960 KiB, 40 MiB, and both are refused.
        File video = sized(new File(storage, "Movies/long.mp4"), 20480);
        shadowOf(main).receiveResult(pick(main, main.videoLinearLayout), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Intent record = pick(main, main.directVideoLayout);
        sized(new File(output(record)), 40960);
        shadowOf(main).receiveResult(record, Activity.RESULT_OK, null);

        // One dialog per refused video, each carrying the same title.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertEquals("Tamaño no permitido", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        }
        // The sleep and idle give any background work time to post back before the test checks
        // that nothing was shown or sent.
        Thread.sleep(300);
        shadowOf(main.getMainLooper()).idle();
        assertEquals(0, bubbles(main).getChildCount());
        assertEquals(0, onServer("video"));
    }

    private static PictureVideoActivity viewer(Intent intent) {
        // setup runs create, start and resume, so the viewer's views hold their final state.
        return Robolectric.buildActivity(PictureVideoActivity.class, intent).setup().get();
    }

    @Test
    public void tappedServerBubblesOpenTheViewerOnTheServersPictureAndVideo() throws Exception {
        // The regex keeps the digits after the last colon followed by a digit, the message id the
        // server answered, which the viewer intent must carry.
        String image = api(other, "POST", "chats/images", null).replaceAll(".*:(\\d+).*", "$1");
        String video = api(other, "POST", "chats/videos", null).replaceAll(".*:(\\d+).*", "$1");
        MainActivity main = openChat();
        // Both messages come from the other user and arrive asynchronously, so the test waits for
        // two bubbles.
        idleUntilBubbles(main, 2);

        bubbles(main).getChildAt(0).performClick();
        Intent picture = nextStarted(main);
        assertEquals(PictureVideoActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("image", picture.getStringExtra("type"));
        // For a server message the extra holds the id, not a file path.
        assertEquals(image, picture.getStringExtra("image"));
        PictureVideoActivity shown = viewer(picture);
        assertTrue(shown(shown.imageContent));
        assertFalse(shown(shown.videoContent));

        bubbles(main).getChildAt(1).performClick();
        Intent movie = nextStarted(main);
        assertEquals("video", movie.getStringExtra("type"));
        assertEquals(video, movie.getStringExtra("video"));
        shown = viewer(movie);
        assertTrue(shown(shown.videoContent));
        assertFalse(shown(shown.imageContent));
        // A server video plays from the API URL plus chats/videos/ and its id.
        assertEquals(new AppPreferences().getApiUrl() + "chats/videos/" + video, shadowOf(shown.videoContent).getVideoURIString());
    }

    @Test
    public void viewerShowsALocalPictureAndPlaysALocalVideoFile() throws Exception {
        PictureVideoActivity picture = viewer(new Intent().putExtra("type", "image").putExtra("image", storage + "/DCIM/a.jpg"));
        assertTrue(shown(picture.imageContent));
        assertFalse(shown(picture.videoContent));

        File video = new File(storage, "Movies/a.mp4");
        PictureVideoActivity movie = viewer(new Intent().putExtra("type", "video").putExtra("video", video.getPath()));
        assertTrue(shown(movie.videoContent));
        assertFalse(shown(movie.imageContent));
        // A plain path in the video extra is played as a file Uri.
        assertEquals(Uri.fromFile(video).toString(), shadowOf(movie.videoContent).getVideoURIString());
    }

    @Test
    public void onlyANewImageInAScreenshotsFolderIsReportedToTheOtherUser() throws Exception {
        MainActivity main = openChat();
        // The other user's pushes; the first GET below empties the queue, so later reads only hold
        // what the changes produce.
        final String pushes = "pushes/" + URLEncoder.encode(OTHER, "UTF-8");
        api(null, "GET", pushes, null);
        // Two changes in order: a camera photo path, then a path inside a Screenshots folder.
        main.getContentResolver().notifyChange(row(8, "/storage/emulated/0/DCIM/Camera/IMG_1.jpg"), null);
        main.getContentResolver().notifyChange(row(9, "/storage/emulated/0/Pictures/Screenshots/Screenshot_1.png"), null);

        final StringBuilder got = new StringBuilder();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll appends its answer, so got keeps every push seen; polling stops once
                // code 50 appears.
                return got.append(api(null, "GET", pushes, null)).toString().contains("50");
            }
        });
        // Waiting longer and reading once more lets a second report show up before the count is
        // checked.
        Thread.sleep(500);
        got.append(api(null, "GET", pushes, null));
        // Reported once: the camera photo, handled first on the observer's thread, sent nothing.
        assertEquals("200 [\"50\"]", got.toString().replace("200 []", ""));
    }
}

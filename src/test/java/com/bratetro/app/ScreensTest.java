/*
 * Renders real screens with native graphics and checks pixel colours. picture lays the decor view
 * out at 720x1280, draws it into a bitmap and saves it as a PNG, and rgb reads a pixel at an
 * offset from a view's window position. assertWord scans a button's inner area for its fill and
 * word colours, then draws it again pressed and checks its corner. The test signs in and opens a
 * chat so the chat screen has its buttons, and stops the server at the end to draw the splash.
 */
package com.bratetro.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Pictures of the screens, drawn with native graphics (kept in target/screens): the splash's logo
 * shows, each image-only button shows its word, and a pressed one its pressed colour around it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest extends AppTest {
    /**
     * Colours are plain RGB without alpha, because rgb masks the alpha off before comparing.
     */
    private static final int WHITE = 0xFFFFFF;
    private static final int PRESSED = 0xFFC107;

    private static Bitmap picture(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Measuring and laying out on every call makes each picture show the current state, such
        // as a pressed button or an open drawer.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File screens = new File("target/screens");
        screens.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    private static int rgb(Bitmap screen, View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The mask drops the alpha byte so pixels compare equal to the RGB constants.
        return screen.getPixel(at[0] + x, at[1] + y) & 0xFFFFFF;
    }

    /** Inside the button's shape (8 px in from its edges) there are the fill and the word's colour. */
    private static void assertWord(Activity activity, String screen, View button, int fill, int word) throws Exception {
        Bitmap picture = picture(activity, screen);
        boolean fillSeen = false;
        boolean wordSeen = false;
        // Every pixel in the inner area is checked; the 8 px band left out is where the pressed
        // check reads its pixel at (1,1).
        for (int x = 8; x < button.getWidth() - 8; x++) {
            for (int y = 8; y < button.getHeight() - 8; y++) {
                fillSeen |= rgb(picture, button, x, y) == fill;
                wordSeen |= rgb(picture, button, x, y) == word;
            }
        }
        assertTrue(screen + ": " + button.getContentDescription() + " has no shape", fillSeen);
        assertTrue(screen + ": " + button.getContentDescription() + " has no word", wordSeen);

        // A new picture is drawn in the pressed state, and the state is reset afterwards so later
        // checks see the button unpressed.
        button.setPressed(true);
        assertEquals(PRESSED, rgb(picture(activity, screen + "-pressed"), button, 1, 1));
        button.setPressed(false);
    }

    @Test
    public void splashShowsTheLogoAndEachButtonItsWord() throws Exception {
        chatWithOther(signIn());
        MainActivity main = openChat();
        assertWord(main, "chat", main.settings, WHITE, 0x3F51B5);
        assertWord(main, "chat", main.attachFile, 0x616161, WHITE);
        main.msg.setText("hola");
        assertWord(main, "chat", main.send, 0x2E7D32, WHITE);
        // Opening without animation leaves the drawer fully open when the next picture is drawn.
        main.drawerLayout.openDrawer(Gravity.RIGHT, false);
        assertWord(main, "drawer", main.menuFacebook, 0x3B5998, WHITE);
        assertWord(main, "drawer", main.menuTwitter, 0x1DA1F2, 0x000000);

        StartChatActivity requests = Robolectric.buildActivity(StartChatActivity.class).setup().get();
        assertWord(requests, "requests", requests.imgExit, 0xC62828, WHITE);
        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertWord(aboutUs, "about", aboutUs.imgExit, 0xC62828, WHITE);

        // With the server gone the splash stays up.
        server.stop();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap splash = picture(main, "splash");
        // The splash's corner pixel and the title's centre pixel must carry their colours.
        assertEquals(0x3F51B5, rgb(splash, main.splash, 1, 1));
        assertEquals(0xFFB300, rgb(splash, main.titleApp, main.titleApp.getWidth() / 2, main.titleApp.getHeight() / 2));
    }
}

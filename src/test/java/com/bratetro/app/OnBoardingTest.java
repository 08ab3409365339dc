/*
 * Checks the first-launch path: MainActivity starts OnBoardingActivity, whose last of four pages
 * leads to login and stores a flag in AppPreferences, so a second MainActivity goes straight to
 * login.
 */
package com.bratetro.app;

import android.content.Intent;

import com.bratetro.app.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnBoardingTest extends AppTest {

    @Test
    public void firstLaunchShowsFourPagesThenLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = nextStarted(main);
        assertEquals(OnBoardingActivity.class.getName(), intent.getComponent().getClassName());

        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class, intent).setup().get();
        assertEquals(4, onBoarding.viewPager.getAdapter().getCount());
        // Moving to index 3, the last of pages 0 to 3, is enough to start login and finish the
        // screen, with no button tap.
        onBoarding.viewPager.setCurrentItem(3);

        assertEquals(LoginNumberActivity.class.getName(), nextStarted(onBoarding).getComponent().getClassName());
        assertTrue(onBoarding.isFinishing());
        // After the last page the stored flag reads false, and the next start below skips the
        // pages.
        assertFalse(new AppPreferences().getOnBoarding());
        // Seen once: the next start no longer shows it and, with no token, goes to login.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginNumberActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}

/*
 * Checks the splash delay on the Robolectric clock: after App.reset, MainActivity has started
 * nothing at 900 ms and has started GamesActivity at 1000 ms.
 */
package com.dorbedor.player123;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void splashOpensTheGamesListAfterOneSecond() throws Exception {
        App.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.idle(900);
        assertNull(shadowOf(main).peekNextStartedActivity());
        App.idle(100);
        assertNotNull(App.follow(main, GamesActivity.class));
    }
}

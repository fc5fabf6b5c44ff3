package com.dorbedor.player123;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the app as a user does and follows the activities it starts.
 */
class App {
    /** Robolectric keeps static fields between tests, so each test starts with a new GamesManager. */
    static void reset() throws Exception {
        Field field = GamesManager.class.getDeclaredField("gamesManager");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The splash, its one second, then the games list it opens. */
    static GamesActivity start() throws Exception {
        reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        return follow(main, GamesActivity.class);
    }

    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Opens the activity that 'from' started last, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity that 'from' started for a result; 'request' keeps its intent. */
    static <T extends Activity> T followForResult(Activity from, Class<T> type, Intent[] request) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result from " + from.getClass().getSimpleName(), started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        request[0] = started.intent;
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the finished child's result back to its caller. */
    static void returnResult(Activity parent, Intent request, Activity child) {
        ShadowActivity child1 = shadowOf(child);
        shadowOf(parent).receiveResult(request, child1.getResultCode(), child1.getResultIntent());
    }

    /** Row i of a list, as its adapter binds it. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }
}

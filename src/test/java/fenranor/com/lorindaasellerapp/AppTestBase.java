package fenranor.com.lorindaasellerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import fenranor.com.lorindaasellerapp.activity.HomeActivity;
import fenranor.com.lorindaasellerapp.activity.LoginActivity;

/**
 * Shared by the job tests: runs the stand-in backend in-process, points the app at it through the
 * `server.url` setting, and follows the activities the app starts the way Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer server;

    /** Each test class gets a freshly seeded stand-in, unless -Dserver.url names a running server. */
    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null && System.getProperty("server.url") == null) {
            server = BackendServer.start(0);
            System.setProperty("server.url", server.url());
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
            System.clearProperty("server.url");
        }
    }

    /** Signs a seller in through the sign-in screen and returns the home screen that opens. */
    protected static HomeActivity signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_email, email);
        type(login, R.id.et_login_password, password);
        click(login, R.id.b_login);
        return next(HomeActivity.class);
    }

    /** The seeded seller: company 501, listing category 1 (mobiles), city 1. */
    protected static HomeActivity signIn() {
        return signIn("demo@seller.test", "demo123");
    }

    /** The stand-in's store, for what the stand-in would send by SMS; null when server.url names another server. */
    protected static backend.Store store() {
        return server == null ? null : server.store();
    }

    /** Idles the main looper, where Volley delivers its replies, until the condition holds (10 s at most). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper for that long, so that replies the app asked for meanwhile land. */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(millis + " ms", () -> System.currentTimeMillis() > end);
    }

    /** Runs the steps with server.url at a port of this machine where nothing listens, so every request fails. */
    protected static void offline(Runnable steps) {
        String online = System.getProperty("server.url");
        System.setProperty("server.url", "http://127.0.0.1:1");
        try {
            steps.run();
        } finally {
            System.setProperty("server.url", online);
        }
    }

    /** Logs the seller out through the drawer and waits for the sign-in screen. */
    protected static void logOut(HomeActivity home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        nextIntent(LoginActivity.class);
    }

    /** Waits for the next activity the app starts, checks its class and starts it from that intent. */
    protected static <T extends Activity> T next(Class<T> type) {
        Intent intent = nextIntent(type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next activity the app starts and checks its class, without starting it. */
    protected static Intent nextIntent(Class<? extends Activity> type) {
        Intent[] started = new Intent[1];
        waitFor("the start of " + type.getSimpleName(),
                () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Taps a row the way a finger does: a DOWN/UP pair at the row's centre, after laying the list out. */
    protected static void tapRow(RecyclerView recycler, int position) {
        waitFor("row " + position, () -> {
            recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 480, 4000);
            return recycler.findViewHolderForAdapterPosition(position) != null;
        });
        View row = recycler.findViewHolderForAdapterPosition(position).itemView;
        float x = (row.getLeft() + row.getRight()) / 2f, y = (row.getTop() + row.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}

package com.veltedor.MyAppUI;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppUI.Login.LoginActivity;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.Welcome.WelcomeSelectActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import apistub.ApiStubServer;

/** The tests' shared start: a fresh server replacement, the app pointed at it, and the main looper run while its calls go on. */
public final class TestSupport {
    public static ApiStubServer server;

    /** Starts a fresh server replacement and points the app's MacDebug environment at it, signed out. Call it in @Before. */
    public static ApiStubServer useServer() {
        if (server != null) {
            server.stop();
        }
        server = ApiStubServer.start(0);
        System.setProperty("macdebug.url", server.baseUrl());
        ApiConstants.Services.setApiEnvironment(ApiConstants.ApiEnvironment.MacDebug);
        LoginManager.logOut();
        return server;
    }

    /** Runs the main looper until the condition holds, 15 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that the given one started last, waiting for the start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null
                && intent[0].getComponent() != null && intent[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /** Signs in on the sign-in screen and opens the tab bar, in organization 1 for a member of several; its welcome screen must have been seen. */
    public static MainTabBarActivity signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.onClickLogin(null);
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(login).getNextStartedActivity()) != null && intent[0].getComponent() != null
                && intent[0].getComponent().getPackageName().equals(login.getPackageName()));
        MainTabBarActivity main;
        if (!intent[0].getComponent().getClassName().equals(WelcomeSelectActivity.class.getName())) {
            main = Robolectric.buildActivity(MainTabBarActivity.class, intent[0]).setup().get();
        } else {
            WelcomeSelectActivity selection = Robolectric.buildActivity(WelcomeSelectActivity.class, intent[0]).setup().get();
            ListView list = selection.findViewById(R.id.listView);
            for (int i = 0; i < list.getCount(); i++) {
                if (((Organization) list.getItemAtPosition(i)).id == 1) {
                    shadowOf(list).performItemClick(i);
                }
            }
            main = next(selection, MainTabBarActivity.class);
        }
        // The member loads after the tab bar opens; the screens that need it come later for a user.
        waitFor(() -> MembersManager.getCurrentMember() != null);
        return main;
    }

    /** Waits for a dialog other than a progress dialog to show, and returns it. */
    public static Dialog dialog() {
        Dialog[] dialog = new Dialog[1];
        waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing() && !(dialog[0] instanceof ProgressDialog));
        return dialog[0];
    }

    /** A dialog's message. */
    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the More tab, then the row whose title starts with the text; returns the fragment it opens. */
    public static <T extends Fragment> T openFromMore(MainTabBarActivity main, String title, Class<T> type) {
        main.findViewById(R.id.navigation_more).performClick();
        ListView[] more = new ListView[1];
        int[] row = {-1};
        waitFor(() -> {
            Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
            more[0] = tab == null || tab.getView() == null ? null : tab.getView().findViewById(R.id.listView);
            for (int i = 0; more[0] != null && more[0].getAdapter() != null && i < more[0].getAdapter().getCount(); i++) {
                if (((TextView) more[0].getAdapter().getView(i, null, more[0]).findViewById(R.id.textView)).getText().toString().startsWith(title)) row[0] = i;
            }
            return row[0] >= 0;
        });
        more[0].performItemClick(null, row[0], row[0]);
        return fragment(main, type, null);
    }

    /** Waits for a resumed fragment of the type other than the given one (none when null), and returns the newest. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(MainTabBarActivity main, Class<T> type, Fragment other) {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.isResumed() && f != other) found[0] = f;
            return found[0] != null;
        });
        return (T) found[0];
    }

    /** The text of the view's TextView with the id. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Touches the view down and up, as a finger's tap. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** What the pull-down gesture ends in: the spinner shows, the layout's refresh listener runs, and the spinner goes. */
    public static void pullToRefresh(MainTabBarActivity main) throws Exception {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
    }
}

package app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;

/**
 * The README's start command (not part of the test run): starts the stand-in server and the app from its launcher,
 * goes splash, shop picker, home, consent (accept all), home (closing its sheet of new features), and prints the texts
 * each screen shows.
 */
public class StartApp extends ShopAppTest {
    @Test
    public void start() {
        System.out.println("Stand-in shop server at " + server.baseUrl());
        Activity home = startAtHome();
        long until = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > until);
        print(home);
    }

    @Override
    protected Activity next(Activity from) {
        print(from);
        return super.next(from);
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}

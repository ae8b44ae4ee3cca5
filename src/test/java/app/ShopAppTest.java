package app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import app.media.UrlUtil;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.bitiba.R;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import shopserver.ShopServer;

/** Runs the app under Robolectric against the stand-in shop server, which the custom_url setting points it at. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopAppTest {
    protected static ShopServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's content providers (FirebaseInitProvider) when the app starts
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                    provider.authority);
        }
        app.getSharedPreferences("EnvironmentDialog", Context.MODE_PRIVATE).edit()
                .putString("custom_url", server.baseUrl()).commit();
        // what the app reads at its start
        UrlUtil.Companion.initEnvironment(app);
    }

    /** Creates, starts and resumes the activity that the intent names, as Android would. */
    protected <T extends Activity> T launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's launcher, as the home screen starts it. */
    protected Activity launchApp() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", intent);
        return launch(intent);
    }

    /**
     * A first start as a user makes it: the launcher, the shop picker (Germany), the splash screen, home, the
     * consent screen (accept all), and home again after the app restarts. Returns that home screen.
     */
    protected HomeActivity startAtHome() {
        Activity picker = next(launchApp());
        ListView list = picker.findViewById(R.id.domain_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith("petshop-de.")) {
                shadowOf(list).performItemClick(i);
            }
        }
        Activity home = next(next(picker));
        Activity consent = next(home);
        consent.findViewById(R.id.accept_all).performClick();
        return (HomeActivity) next(next(consent));
    }

    /** Waits (running the main looper) until the activity starts another one, and starts that one. */
    protected Activity next(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return launch(started[0]);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Signs in as the stand-in's customer (jane.doe@example.com) on the login screen that the activity has just
     * started, as its WebView would: posts the sign-in form of the page it was asked for, keeps the cookies and hands
     * the redirect to its WebViewClient. Hands the login screen's result back to the activity; returns the screen.
     */
    protected Activity loginFrom(Activity from) {
        Activity login = next(from);
        WebView web = login.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, signIn(shadowOf(web).getLastLoadedUrl()));
        waitFor(login::isFinishing);
        shadowOf(from).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        return login;
    }

    /** Posts the credentials to the sign-in page; returns the redirect it answers with, storing its cookies. */
    protected static String signIn(String page) {
        RequestBody form = new FormBody.Builder().add("username", "jane.doe@example.com").add("password", "Secret123!").build();
        try (Response response = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(page).post(form).build()).execute()) {
            for (String cookie : response.headers("Set-Cookie")) {
                CookieManager.getInstance().setCookie(page, cookie);
            }
            return response.header("Location");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Taps the view that shows this text (the innermost clickable view around it), as a user would. */
    protected void tap(Activity activity, int textRes) {
        View view = clickableWithText(activity.getWindow().getDecorView(), activity.getString(textRes));
        assertNotNull("nothing to tap shows " + activity.getString(textRes), view);
        view.performClick();
    }

    private static View clickableWithText(View view, String text) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickableWithText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return view.isClickable() && hasText(view, text) ? view : null;
    }

    private static boolean hasText(View view, String text) {
        boolean found = view instanceof TextView && text.contentEquals(((TextView) view).getText());
        for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = hasText(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }
}

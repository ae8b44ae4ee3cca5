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
import android.widget.ListView;
import app.media.UrlUtil;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.bitiba.R;
import java.util.function.BooleanSupplier;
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
     * Signs in as the data's customer on the SSO login screen that the activity has started, as its WebView
     * would: posts the login form of the page it loads, keeps the cookies and hands the redirect to its client.
     */
    protected void signIn(Activity from) {
        Activity login = next(from);
        android.webkit.WebView web = find(login.getWindow().getDecorView(), android.webkit.WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write("username=jane.doe%40example.com&password=Secret123%21".getBytes());
            c.getHeaderFields().forEach((name, values) -> {
                if ("Set-Cookie".equalsIgnoreCase(name)) {
                    values.forEach(cookie -> android.webkit.CookieManager.getInstance().setCookie(url, cookie));
                }
            });
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        waitFor(login::isFinishing);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        if (asked != null) {
            shadowOf(from).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        }
    }

    /** The first view of the type in the tree, or null. */
    protected static <T extends android.view.View> T find(android.view.View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The root view of the newest window (an activity, dialog or popup). */
    protected static android.view.View topWindow() {
        java.util.List<android.view.View> views = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        return views.get(views.size() - 1);
    }
}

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
import android.webkit.WebView;
import android.widget.ListView;
import app.media.UrlUtil;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.bitiba.R;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import shopserver.ShopServer;

/** Runs the app under Robolectric against the stand-in shop server, which the custom_url setting points it at. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopAppTest {
    protected static ShopServer server;
    protected Application app;
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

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
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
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

    /** Hands the result that a finished activity set back to the activity that started it for a result. */
    protected void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /**
     * Signs in on the app's login screen as its WebView would: sends the login form of the page the WebView was
     * asked to load, hands the server's redirect to the WebViewClient, and waits until the screen has finished.
     */
    protected void loginAs(Activity login, String email, String password) throws IOException {
        WebView web = login.findViewById(R.id.webview);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        page.setDoOutput(true);
        try (OutputStream out = page.getOutputStream()) {
            out.write(("username=" + URLEncoder.encode(email, StandardCharsets.UTF_8) + "&password="
                    + URLEncoder.encode(password, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
        waitFor(login::isFinishing);
    }

    /** What the stand-in server now answers to a GET of the path (relative to its base URL). */
    protected String fetch(String path) throws IOException {
        HttpURLConnection get = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        get.setRequestProperty("x-api-key", "test");
        try (InputStream in = get.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The user comes back to a launched activity from the screens above it: it is paused and resumed. */
    protected void comeBackTo(Activity activity) {
        controllers.get(activity).pause().resume();
    }
}

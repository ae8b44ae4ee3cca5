package app;

import static java.nio.charset.StandardCharsets.UTF_8;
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
import androidx.test.platform.app.InstrumentationRegistry;
import app.media.UrlUtil;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.bitiba.R;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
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
        return startAtHome("petshop-de.");
    }

    /** {@link #startAtHome()} with the shop whose domain starts with the prefix. */
    protected HomeActivity startAtHome(String shop) {
        Activity picker = next(launchApp());
        ListView list = picker.findViewById(R.id.domain_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(shop)) {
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
     * Signs the data's customer in on the SSO login screen as its WebView would: the login page it was asked for
     * takes the credentials, and the page's redirect goes to the screen's WebViewClient. Waits until it finishes.
     */
    protected void signIn(Activity login) throws Exception {
        WebView web = login.findViewById(R.id.webview);
        HttpURLConnection post = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write("username=jane.doe%40example.com&password=Secret123%21".getBytes(UTF_8));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, post.getHeaderField("Location"));
        waitFor(login::isFinishing);
    }

    /** Android's return from an activity started for a result: the caller pauses, gets its result and resumes. */
    protected void returnResult(Activity caller, Activity finished) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(caller);
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "result"));
    }
}

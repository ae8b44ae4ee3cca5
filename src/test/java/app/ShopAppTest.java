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
import android.webkit.WebView;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import app.media.UrlUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.bitiba.R;
import java.time.Duration;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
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
     * consent screen (accept all), and home again after the app restarts, where the user closes the sheet that
     * introduces the new features. Returns that home screen.
     */
    protected HomeActivity startAtHome() {
        return startAtHome("petshop-de.");
    }

    /** As startAtHome(), picking the first shop whose label in the picker starts with the given text. */
    protected HomeActivity startAtHome(String shop) {
        Activity picker = next(launchApp());
        ListView list = picker.findViewById(R.id.domain_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(shop)) {
                shadowOf(list).performItemClick(i);
                break;
            }
        }
        Activity home = next(next(picker));
        Activity consent = next(home);
        consent.findViewById(R.id.accept_all).performClick();
        HomeActivity again = (HomeActivity) next(next(consent));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close_feature).performClick();
        return again;
    }

    /** Waits (running the main looper) until the activity starts another one, and starts that one. */
    protected Activity next(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return launch(started[0]);
    }

    /** Runs the main looper until the condition holds; fails after 30 s (a loaded machine is slow). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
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

    /** The item view at the position of a list, scrolled into view. */
    protected View itemAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the item at the position of a list, as a user would. */
    protected static void clickItem(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Lets the time pass on the main looper, so that tasks posted with a delay run. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the server has recorded a request body of that kind that matches, and returns it. */
    protected JsonObject awaitRecorded(String kind, Predicate<JsonObject> match) {
        JsonObject[] found = new JsonObject[1];
        waitFor(() -> {
            for (JsonElement e : server.recorded(kind)) {
                if (match.test(e.getAsJsonObject())) {
                    found[0] = e.getAsJsonObject();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the view that shows the text (or the clickable view holding it), as a user would. */
    protected void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Signs in as the data set's customer on the login screen that the activity has just started, and hands the
     * login screen's result back to the activity when it asked for one, as Android would deliver it.
     */
    protected void logIn(Activity from) {
        logIn(from, "jane.doe@example.com", "Secret123!");
    }

    /** As logIn(from), as the customer with that email and password. */
    protected void logIn(Activity from, String email, String password) {
        Activity login = next(from);
        try {
            signIn(login, email, password);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        if (asked != null) {
            shadowOf(from).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        }
    }

    /** The text of the TextView with the given id on the screen. */
    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text of the TextView with the given id under the view. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The first view of the given type in the tree under root (depth first), or null. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Signs in on the login screen as the shop's customer: sends the sign-in form of the page its WebView shows, keeps
     * the page's cookies and hands its redirect to the WebView's client, as the WebView would.
     */
    protected void signIn(Activity login) throws IOException {
        signIn(login, "jane.doe@example.com", "Secret123!");
    }

    /** As signIn(login), as the customer with that email and password. */
    protected void signIn(Activity login, String email, String password) throws IOException {
        WebView web = find(login.getWindow().getDecorView(), WebView.class);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        okhttp3.RequestBody form = new okhttp3.FormBody.Builder().add("username", email)
                .add("password", password).build();
        try (okhttp3.Response page = new okhttp3.OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new okhttp3.Request.Builder().url(shadowOf(web).getLastLoadedUrl()).post(form).build()).execute()) {
            for (String cookie : page.headers("Set-Cookie")) {
                android.webkit.CookieManager.getInstance().setCookie(shadowOf(web).getLastLoadedUrl(), cookie);
            }
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.header("Location"));
        }
        waitFor(login::isFinishing);
    }

    /**
     * Android's return from an activity started for a result: the caller pauses and stops under it, then restarts,
     * gets its result and resumes.
     */
    protected void returnResult(Activity caller, Activity finished) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(caller);
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "performStop",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "covered"));
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "performRestart", ClassParameter.from(boolean.class, true));
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "result"));
    }

    /** The root view of the newest window (an activity, dialog or popup). */
    protected static android.view.View topWindow() {
        java.util.List<android.view.View> views = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        return views.get(views.size() - 1);
    }

    /**
     * The data set's customer's access token, as another device that she signed in on holds it: the sign-in form's
     * code, exchanged at the token endpoint.
     */
    private static String customerToken() throws IOException {
        String oidc = server.baseUrl() + "auth/realms/customers/protocol/openid-connect/";
        String redirect = server.baseUrl() + "sso-callback";
        okhttp3.OkHttpClient http = new okhttp3.OkHttpClient.Builder().followRedirects(false).build();
        okhttp3.RequestBody form = new okhttp3.FormBody.Builder().add("client_id", "mobile-app").add("redirect_uri", redirect)
                .add("response_type", "code").add("username", "jane.doe@example.com").add("password", "Secret123!").build();
        String code;
        try (okhttp3.Response page = http.newCall(new okhttp3.Request.Builder().url(oidc + "auth").post(form).build()).execute()) {
            code = okhttp3.HttpUrl.get(page.header("Location")).queryParameter("code");
        }
        form = new okhttp3.FormBody.Builder().add("client_id", "mobile-app").add("redirect_uri", redirect)
                .add("grant_type", "authorization_code").add("code", code).build();
        try (okhttp3.Response token = http.newCall(new okhttp3.Request.Builder().url(oidc + "token").post(form).build()).execute()) {
            return com.google.gson.JsonParser.parseString(token.body().string()).getAsJsonObject().get("access_token").getAsString();
        }
    }

    /** What the stand-in server now answers the data set's customer to a GET of the path (relative to its base URL). */
    protected String fetch(String path) throws IOException {
        try (okhttp3.Response got = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.baseUrl() + path).header("x-api-key", "test")
                .header("Authorization", "Bearer " + customerToken()).build()).execute()) {
            return got.body().string();
        }
    }

    /** Sends JSON to the stand-in server for the data set's customer (as another device or the website would); returns the HTTP status. */
    protected int send(String method, String path, String json) throws IOException {
        try (okhttp3.Response sent = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.baseUrl() + path).header("x-api-key", "test").header("Authorization", "Bearer " + customerToken())
                .method(method, okhttp3.RequestBody.create(json, okhttp3.MediaType.get("application/json"))).build()).execute()) {
            return sent.code();
        }
    }

    /** The user comes back to an activity from the screens above it: it pauses and resumes. */
    protected void comeBackTo(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
    }
}

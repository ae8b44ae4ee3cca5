/*
 * Static helpers for sharing links and for small UI and device chores. shareLink rewrites the link
 * with the website's ctid. When the dynamic-link flag is on, it asks for a short dynamic link and
 * shares that on success or the rewritten link otherwise; when the flag is off, it shares the link
 * directly. The other helpers build a pid data string, check the network and context state, give a
 * short vibration and slide a view in or out.
 */
package app.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import de.bitiba.R;
import de.belvevel.lib.api.model.contextapi.ContextConfig;
import de.belvevel.lib.api.model.contextapi.WebsiteObject;

import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import app.core.FeatureFlags2;
import app.core.IntentFactory;
import app.media.UrlUtil;

public class ShareHelper {

    /**
     * Fills the ";{pid};;;;" template for each id and joins the results with commas. For example,
     * ids a and b give ";a;;;;,;b;;;;", and an empty list gives an empty string.
     */
    public static String buildPidString(ArrayList<String> pIdList) {
        final String mDataString = ";{pid};;;;";
        StringBuilder productIdsConcatenated = new StringBuilder();

        if (pIdList.size() > 0) {
            for (String pid : pIdList ) {
                if (productIdsConcatenated.length() == 0) {
                    String pidString = mDataString.replace("{pid}", pid);
                    productIdsConcatenated.append(pidString);
                } else {
                    productIdsConcatenated.append(",");
                    String pidString = mDataString.replace("{pid}", pid);
                    productIdsConcatenated.append(pidString);
                }
            }
        }
        return productIdsConcatenated.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean hasNetwork = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Requires an active network that reports being both available and connected. Any
            // exception, such as from a missing service, leaves the result false.
            hasNetwork = (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected());
        } catch (Exception ex) {
            ex.toString();
        }

        return hasNetwork;
    }

    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }

        // An activity counts only while it is neither destroyed nor finishing. An Application
        // always counts, and any other context type, such as a wrapper, returns false.
        if (context instanceof Activity) {
            return !((Activity) context).isDestroyed() && !((Activity) context).isFinishing();
        } else if (context instanceof Application) {
            return true;
        } else {
            return false;
        }
    }

    private static void shareResolved(String link, Context context, Task<ShortDynamicLink> result){
        String url;
        // Falls back to the unshortened link when the task failed or gave no result.
        if(result.isSuccessful() && result.getResult() != null){
            ShortDynamicLink data = (ShortDynamicLink) result.getResult();
            url = data.getShortLink().toString();
        } else {
            url = link;
        }
        shareText(context, url);
    }

    public static void vibrate(Context context){
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if(v != null){
            // API 26 and above get a 30 ms one-shot VibrationEffect at default amplitude; older
            // versions use the millisecond overload.
            if(Build.VERSION.SDK_INT >= 26){
                v.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //noinspection deprecation
                v.vibrate(30);
            }
        }
    }

    private static void shareText(Context context, String link){
        context.startActivity(IntentFactory.INSTANCE.createShareIntent(context, R.string.share_message, link));
    }

    public static void shareLink(Context context, ContextConfig config, String link){

        // A null link shares nothing.
        if(link == null){
            return;
        }

        WebsiteObject websiteObject = config.getWebsite();

        try {
            URI uri = new URI(link);
            // On a malformed URI the stack trace is printed and the link is shared unchanged.
            link = UrlUtil.Companion.rewriteUri(uri, websiteObject.getCtid());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        FeatureFlags2 featureFlags = new FeatureFlags2(context);

        if(featureFlags.isDynamicLinkEnabled()){
            String firebaseDomain = config.getServices().getFirebaseDynamicLinkDomain();
            // Copied into an effectively final local because link was reassigned above, and the
            // lambda can only capture final values.
            String finalLink = link;
            UrlUtil.Companion.resolveDynamicLink(firebaseDomain, link, result -> shareResolved(finalLink, context, result));
        } else {
            shareText(context, link);
        }
    }

    public static void animateVisibility(Boolean visibility, View layoutParent, ViewGroup viewGroup) {
        Transition transition = new Slide(Gravity.BOTTOM);
        // Slides from the bottom over 500 ms, limited to layoutParent. beginDelayedTransition must
        // come before the visibility change, or the change would not be animated.
        transition.setDuration(500);

        transition.addTarget(layoutParent);
        TransitionManager.beginDelayedTransition(viewGroup, transition);
        layoutParent.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
}

package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import de.belvevel.lib.api.model.contextapi.ContextConfig;
import de.belvevel.lib.api.model.pns.PushNotificationSubscriptionResponse;

import api.PushClient;

import retrofit2.Call;
import retrofit2.Callback;

import retrofit2.Response;

public class PushNotifications
{
    public static final String TAG = PushNotifications.class.getSimpleName();
    /**
     * Returns the stored Firebase token, or null if none was stored.
     */
    public static String getFirebaseToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("firebase_token_prefs", Context.MODE_PRIVATE);
        return prefs.getString("firebase_token", null);
    }

    /**
     * Returns the stored subscription expiry time in ms, or 0 if none is stored or it is unreadable.
     */
    private static long getSubscriptionTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("firebase_token_prefs", Context.MODE_PRIVATE);
        long pnsSubscriptionTime = 0;
        try {
            // The time is stored as a string. A missing key parses as "0", which counts as no
            // subscription time.
            pnsSubscriptionTime = Long.parseLong(prefs.getString("PNS_SUBSCRIPTION_TIME", "0"));
        }
        catch (NumberFormatException e) {
            // an unreadable value counts as no subscription time
        }
        return pnsSubscriptionTime;
    }

    public static boolean isSubscriptionExpired(Context context) {
        long pnsSubscriptionTime = getSubscriptionTime(context);
        // A missing or zero time is always in the past, so it counts as expired and the first
        // check subscribes.
        return System.currentTimeMillis() > pnsSubscriptionTime;
    }

    public static boolean hasSubscriptionTime(Context context) {
        long pnsSubscriptionTime = getSubscriptionTime(context);
        return pnsSubscriptionTime != 0;
    }

    private static void subscribeIfToken(Context context, ContextConfig config, CountryStore countryStore) {
        String token = getFirebaseToken(context);
        if(token != null && !token.isEmpty()){
            subscribe(context,token,config, countryStore); //it will save subscription time if successful
        }
    }

    /**
     * Subscribes if the subscription has expired and a Firebase token exists.
     */
    public static void subscribeIfExpired(Context context, ContextConfig config, CountryStore countryStore) {
        if(isSubscriptionExpired(context)){
            subscribeIfToken(context,config, countryStore);
        }
    }

    /**
     * Stores the subscription expiry time, x days from now.
     */
    public static void saveSubscriptionTime(Context context, int days){
        // The product is computed in int before the addition, so days must stay at or below 24. 15
        // days gives 1,296,000,000 ms, while 25 days exceeds 2,147,483,647. Zero days stores the
        // current time, which expires at once.
        long msTo15Days = System.currentTimeMillis() +  days* 24 * 60 * 60 * 1000; //days * 24h * 60m * 60s * 1000ms
        SharedPreferences prefs = context.getSharedPreferences("firebase_token_prefs", Context.MODE_PRIVATE);
        prefs.edit().putString("PNS_SUBSCRIPTION_TIME",String.valueOf(msTo15Days)).apply();
    }


    // Performs an HTTP request to subscribe the PNS in the API.
    // If successful, will store the time allowed in preferences
    private static void subscribe(final Context context, String token, ContextConfig config, CountryStore countryStore) {
        // config.getServices() must be non-null; a missing push URL skips the request.
        String url = config.getServices().getPushNotificationService();
        if (url != null) {
            int countryId = countryStore.getCurrentCountry().getId();
            PushClient client = new PushClient(url,HttpClientFactory.createClient(context));
            Call<PushNotificationSubscriptionResponse> apiCall = client.subscribe(countryId, token, config.getWebsite().getLanguage());
            apiCall.enqueue(new Callback<PushNotificationSubscriptionResponse>() {
                @Override
                public void onFailure(Call<PushNotificationSubscriptionResponse> call, Throwable t) {
                    // failures are ignored, the next check subscribes again
                }

                @Override
                public void onResponse(Call<PushNotificationSubscriptionResponse> call, Response<PushNotificationSubscriptionResponse> response) {
                    if (response.isSuccessful()) {
                        // A successful subscription is treated as valid for 15 days.
                        saveSubscriptionTime(context,15);
                    }
                }
            });
        }
    }

    public static void unsubscribe(final Context context, String token, ContextConfig config, CountryStore countryStore) {
        String url = config.getServices().getPushNotificationService();
        if (url != null) {
            int countryId = countryStore.getCurrentCountry().getId();
            PushClient client = new PushClient(url, HttpClientFactory.createClient());
            Call<String> apiCall = client.unsubscribe(countryId,token);
            apiCall.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // failures are ignored
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        // Storing the current time marks the subscription expired while
                        // hasSubscriptionTime stays true.
                        saveSubscriptionTime(context,0);
                    }
                }
            });
        }
    }
}

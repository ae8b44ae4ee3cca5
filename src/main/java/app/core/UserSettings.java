/*
 * Keeps a local cache of the user's server-side settings and syncs it through a SettingsClient
 * built for the current country's id. The client exists only if the context config names a
 * customer settings service, and every request also needs a logged-in UserSession; otherwise
 * methods return false or do nothing. loadSettings replaces the cache with the server's map.
 * Writes either patch a single value and store the list the server returns, or put a whole list.
 * getRecentSearches and getSavedProductIds read only the cache, so they return empty lists until
 * settings load or a write fills them.
 */
package app.core;

import android.content.Context;

import okhttp3.OkHttpClient;

import de.belvevel.lib.api.model.contextapi.ServicesObject;
import de.belvevel.lib.api.model.settings.ListSetting;
import de.belvevel.lib.api.model.settings.ListSettingSingleValue;
import de.belvevel.lib.api.model.settings.PatchResponse;
import de.belvevel.lib.api.model.settings.StatusResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.config.ContextConfigController;
import account.UserSession;
import retrofit2.Response;
import api.SettingsClient;
import retrofit2.Call;
import retrofit2.Callback;

public class UserSettings {
    private Context context;
    private ContextConfigController sessionConfig;
    private SettingsClient settingsService;
    /**
     * Maps setting paths such as shop/savedProductsList to decoded values; loadSettings swaps in
     * the response map as a whole.
     */
    private HashMap<String, Object> settingsCache = new HashMap<>();
    private CountryStore countryStore;

    public UserSettings(Context context, ContextConfigController sessionConfig,
            CountryStore countryStore) {
        this.context = context;
        this.sessionConfig = sessionConfig;
        this.countryStore = countryStore;
        // Runs in the constructor, so the country id at construction time stays in the client
        // until reinitSettingsService runs.
        initSettingsService();
    }

    public boolean addRecentSearch(String search, Callback<PatchResponse> callback) {
        List<String> s = getRecentSearches();
        // Removing first keeps each search once: with [cat, dog], adding dog gives [dog, cat].
        s.remove(search);
        s.add(0, search); // last is first in the list
        // The cache is updated before the request, so the new order shows even when the return
        // value is false and nothing is sent.
        settingsCache.put("shop/recentSearchesList", s);
        return saveSetting("shop/recentSearchesList", search, callback);
    }

    public void clearCache() {
        if (!settingsCache.isEmpty())
            settingsCache.clear();
    }

    public List<String> getRecentSearches() {
        if (settingsCache != null
                && settingsCache.get("shop/recentSearchesList") instanceof List<?>) {
            @SuppressWarnings("unchecked")
            List<String> sets = (List<String>) settingsCache.get("shop/recentSearchesList");
            if (sets != null) {
                // Only the first 50 entries are returned, as a copy, so callers may edit the
                // result without touching the cache.
                List<String> searches = sets.subList(0, Math.min(50, sets.size()));
                return new ArrayList<>((searches));
            }
        }
        return new ArrayList<>();
    }

    private boolean saveSetting(final String key, Object value,
            final Callback<PatchResponse> callback) {
        // Returns true once the request is queued, not when it succeeds; callers learn the outcome
        // only through the callback.
        if (settingsService != null && UserSession.getInstance().isLoggedIn()) {
            Call<PatchResponse> call = settingsService.patchSettingAtPosition(key, new ListSettingSingleValue(value));
            call.enqueue(new Callback<PatchResponse>() {
                @Override
                public void onResponse(Call<PatchResponse> call,
                        Response<PatchResponse> response) {
                    // On success, the server's list for the key replaces the cached value, so the
                    // cache follows the server's order and contents.
                    if(response.isSuccessful() && response.body() != null){
                        List<Object> value = response.body().getValue();
                        if(value != null)
                            settingsCache.put(key,value);
                    }
                    // The caller's callback runs after the cache update, so it can read the new
                    // state.
                    if (callback != null) {
                        callback.onResponse(call, response);
                    }
                }

                @Override
                public void onFailure(Call<PatchResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onFailure(call, t);
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    private void initSettingsService() {
        // The country id is read before the config checks, so the country store must be usable
        // even when no settings service is configured.
        int countryId = countryStore.getCurrentCountry().getId();
        if (sessionConfig != null && sessionConfig.getContextConfig() != null) {
            ServicesObject servicesObject = sessionConfig.getContextConfig().getServices();
            String url;
            if (servicesObject != null
                    && (url = servicesObject.getCustomerSettingsService()) != null) {
                OkHttpClient httpClient = HttpClientFactory.createClient(context);
                settingsService = new SettingsClient(url, httpClient, countryId);
            }
        }
    }

    private boolean saveList(String listName, List<?> list,
            final Callback<StatusResponse> callback) {

        // The list is cached before the login check, so it stays in the cache even when false is
        // returned and nothing is sent.
        settingsCache.put(listName, list);
        if (settingsService != null && UserSession.getInstance().isLoggedIn()) {
            Call<StatusResponse> call = settingsService.putSetting(listName, new ListSetting(list));
            call.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onFailure(call, t);
                    }
                }

                @Override
                public void onResponse(Call<StatusResponse> call,
                        Response<StatusResponse> response) {
                    if (callback != null) {
                        callback.onResponse(call, response);
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns IDs stored in userSettings storage
     * 
     * @return List <Integer> of IDs.
     */
    public List<Integer> getSavedProductIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        if (settingsCache != null
                && settingsCache.get("shop/savedProductsList") instanceof List<?>) {
            @SuppressWarnings("unchecked")
            List<Number> products = (List<Number>) settingsCache.get("shop/savedProductsList");
            // Elements are read as Number and narrowed with intValue, so a decoded value such as
            // 42.0 becomes 42.
            for (Number n : products) {
                ids.add(n.intValue());
            }
        }
        return ids;
    }

    public boolean saveSavedProductIds(List<Integer> productIds,
            Callback<StatusResponse> callback) {
        return saveList("shop/savedProductsList", productIds, callback);
    }

    /**
     * Adds the given product ID to the saved products, or removes it if it is already saved.
     */
    public void toggleSavedProduct(Integer productId,
            final Callback<PatchResponse> callback) {
        // When logged out or without a service, nothing is sent and the callback is never called.
        if (settingsService != null && UserSession.getInstance().isLoggedIn()) {
            // Add or remove is decided from the cache. If settings have not loaded yet, a product
            // saved on the server counts as unsaved here and the add request is sent.
            boolean unsave = getSavedProductIds().contains(productId);
            final Call<PatchResponse> api;
            if (!unsave) {
                api = settingsService.patchSettingAtPosition("shop/savedProductsList", new ListSettingSingleValue(productId));
                // The event is logged when the request is queued, whether or not the server later
                // accepts it.
                AnalyticsTracker.logEvent("add_to_saved_products", null); //track add
            } else {
                api = settingsService.patchSetting("shop/savedProductsList", new ListSettingSingleValue(productId));
            }
            api.enqueue(new Callback<PatchResponse>() {
                @Override
                public void onFailure(Call<PatchResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onFailure(call, t);
                    }
                }

                @Override
                public void onResponse(Call<PatchResponse> call,
                        Response<PatchResponse> response) {
                    // The cache is replaced only when the response carries a value list; a failed
                    // or empty response leaves it as it was.
                    if (response.isSuccessful()) {
                        List<Integer> ids = new ArrayList<>();
                        if (response.body() != null && response.body().getValue() != null) {
                            @SuppressWarnings("unchecked")
                            List<Number> values = (List<Number>) (List) response.body().getValue();
                            for (Number i : values) {
                                ids.add(i.intValue());
                            }
                            settingsCache.put("shop/savedProductsList", ids);
                        }
                    }
                    if (callback != null) {
                        callback.onResponse(call, response);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the client with the current country's id. Unlike initSettingsService it does not
     * check the config objects, so the context config and its services must be present.
     */
    public void reinitSettingsService() {
        int countryId = countryStore.getCurrentCountry().getId();
        String url = sessionConfig.getContextConfig().getServices().getCustomerSettingsService();
        if (url != null) {
            OkHttpClient httpClient = HttpClientFactory.createClient(context);
            settingsService = new SettingsClient(url, httpClient, countryId);
        }
    }

    public interface OnSettingsLoadedListener {
        void onSettingsLoaded();
    }

    public boolean loadSettings(final OnSettingsLoadedListener listener) {
        if (settingsService != null && UserSession.getInstance().isLoggedIn()) {
            Call<HashMap<String, Object>> call = settingsService.getSettings();
            call.enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call,
                        Response<HashMap<String, Object>> response) {
                    // The listener fires only on a successful response with a body; on failure it
                    // is never called.
                    if (response.isSuccessful() && response.body() != null) {
                        settingsCache = response.body();
                        if (listener != null) listener.onSettingsLoaded();
                    }
                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    // failures are ignored, the cache stays as it is
                }
            });
            return true;
        }
        return false;
    }
}

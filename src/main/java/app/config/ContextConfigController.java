package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import api.ContextClient;
import app.core.CountryStore;
import app.core.HttpClientFactory;
import app.imageurl.ApiConfig;
import app.imageurl.ProductSummary;
import app.media.UrlUtil;
import de.belvevel.lib.api.model.contextapi.ContextConfig;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the context config of the current country and environment: website paths, services,
 * currency and search. It is loaded from the mobile gateway's context API and kept in private
 * preferences (one entry per environment and country), so a later start has it before the gateway
 * answers.
 */
@Singleton
public class ContextConfigController {

    private static final String PREFERENCES = ContextConfigController.class.getSimpleName();

    private final Context context;
    private final CountryStore countryStore;
    private final Gson gson = new Gson();

    private ContextConfig contextConfig;

    @Inject
    public ContextConfigController(Context context, CountryStore countryStore) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.countryStore = countryStore;
        this.contextConfig = readStoredConfig();
    }

    /**
     * The config last loaded for the current environment, or null before the first load.
     */
    public ContextConfig getContextConfig() {
        return contextConfig;
    }

    /**
     * Loads the config of the current country from the gateway. A complete config replaces the held
     * one and is stored; an incomplete one is passed to the callback but not kept. The callback may
     * be null.
     */
    public void load(final Callback<ContextConfig> callback) {
        // reads the gateway URLs and the custom_url preference
        UrlUtil.Companion.initEnvironment(context);
        ProductSummary country = countryStore.getCurrentCountry();
        String locale = new Locale(country.getCode(), country.getGroup()).toLanguageTag();
        ContextClient client = new ContextClient(ApiConfig.getMobileGatewayUrl() + "/",
                HttpClientFactory.createClient());
        client.getContext(country.getId(), locale).enqueue(new Callback<ContextConfig>() {
            @Override
            public void onResponse(Call<ContextConfig> call, Response<ContextConfig> response) {
                ContextConfig config = response.body();
                if (response.isSuccessful() && config != null && ContextClient.isConfigComplete(config)) {
                    setContextConfig(config);
                }
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<ContextConfig> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    /**
     * Switches to the config of the given environment: the one stored for it, if any, is used at
     * once, and a fresh one is loaded from that environment's gateway.
     */
    public void updateEnvironment(ApiConfig.Environment2 environment) {
        ApiConfig.setEnvironment(environment);
        ContextConfig stored = readStoredConfig();
        if (stored != null) {
            contextConfig = stored;
        }
        load(null);
    }

    private synchronized void setContextConfig(ContextConfig config) {
        contextConfig = config;
        getPreferences().edit().putString(storageKey(), gson.toJson(config)).apply();
    }

    private ContextConfig readStoredConfig() {
        String json = getPreferences().getString(storageKey(), null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, ContextConfig.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private String storageKey() {
        return "context_config_" + ApiConfig.getEnvironment().name() + "_" + countryStore.getCurrentCountry().getName();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

/*
 * Wraps ContextApi with a fixed API key and pairs it with a static check: getContext builds the
 * call, and after the caller runs it, isConfigComplete decides whether the returned body holds
 * every section needed.
 */
package api;

import de.belvevel.lib.api.model.contextapi.ContextConfig;
import de.belvevel.lib.api.model.contextapi.SearchObject;
import de.belvevel.lib.api.model.contextapi.ServicesObject;
import de.belvevel.lib.api.model.contextapi.WebsiteObject;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.converter.gson.GsonConverterFactory;

public class ContextClient {
    private final ContextApi api;


    public ContextClient(String apiUrl, OkHttpClient client) {
        api = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ContextApi.class);
    }


    /**
     * The locale is sent as the language query parameter; a null locale makes Retrofit drop that
     * parameter.
     */
    public Call<ContextConfig> getContext(int siteId, String locale) {
        String xApiKey = "YOUR_API_KEY";
        return api.getContext(siteId, xApiKey, locale);
    }


    /**
     * Returns true only when website, services and search are all present and the website's paths
     * hold both login path variants; a null config throws NullPointerException at the first
     * getter.
     */
    public static boolean isConfigComplete(ContextConfig config) {
        WebsiteObject website = config.getWebsite();
        ServicesObject services = config.getServices();
        SearchObject search = config.getSearch();

        if (website == null || services == null || search == null) {
            return false;
        }

        // The || chain short-circuits, so each deeper getter runs only after the link before it
        // proved non-null.
        return !(
                website.getPaths() == null
                || website.getPaths().getLoginPaths() == null
                || website.getPaths().getLoginPaths().getWithoutSignup() == null
                || website.getPaths().getLoginPaths().getWithSignup() == null
        );
    }
}

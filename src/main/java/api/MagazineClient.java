/*
 * Reads article and menu exports for a site through MenuExportApi, supplying fixed API keys and a
 * fixed article count. Each method returns an unexecuted call.
 */
package api;

import de.belvevel.lib.api.model.magazine.MenuExportV4;
import de.belvevel.lib.api.model.shopmagazine.ShopMagazineResponse;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.converter.gson.GsonConverterFactory;

public class MagazineClient {
    private final MenuExportApi api;


    public MagazineClient(String apiUrl, OkHttpClient client) {
        api = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(MenuExportApi.class);
    }


    /**
     * Requests five articles, with the locale sent as shop_locale.
     */
    public Call<ShopMagazineResponse> getArticles(int siteId, String locale) {
        int amount = 5;
        String xApiKey = "YOUR_MAGAZINE_API_KEY";
        return api.getArticles(siteId, amount, locale, xApiKey);
    }


    /**
     * Uses the variant without pet_type, so the menu export request carries only the locale.
     */
    public Call<MenuExportV4> getMenuExport(int siteId, String locale) {
        String xApiKey = "YOUR_MENU_EXPORT_API_KEY";
        return api.getMenuExportForLocale(siteId, locale, xApiKey);
    }


    /**
     * Same path as getMenuExport plus petType as pet_type; a null petType is omitted by Retrofit,
     * giving the same request as getMenuExport.
     */
    public Call<MenuExportV4> getMenuExportByPetType(int siteId, String petType, String locale) {
        String xApiKey = "YOUR_MENU_EXPORT_API_KEY";
        return api.getMenuExport(siteId, petType, locale, xApiKey);
    }
}

/*
 * Declares the menu-export v4 and article-export v3 reads for a site, each sending its key in an
 * x-api-key header.
 */
package api;

import de.belvevel.lib.api.model.magazine.MenuExportV4;
import de.belvevel.lib.api.model.shopmagazine.ShopMagazineResponse;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.Call;

public interface MenuExportApi {
    /**
     * Both menu methods share one path and differ only in whether pet_type is sent.
     */
    @GET("menu-export/v4/{siteId}")
    Call<MenuExportV4> getMenuExport(@Path("siteId") int siteId, @Query("pet_type") String petType, @Query("shop_locale") String shopLocale, @Header("x-api-key") String apiKey);

    @GET("menu-export/v4/{siteId}")
    Call<MenuExportV4> getMenuExportForLocale(@Path("siteId") int siteId, @Query("shop_locale") String shopLocale, @Header("x-api-key") String apiKey);

    /**
     * amount is sent as a query value; MagazineClient passes 5.
     */
    @GET("article-export/v3/{siteId}")
    Call<ShopMagazineResponse> getArticles(@Path("siteId") int siteId, @Query("amount") int amount, @Query("shop_locale") String shopLocale, @Header("x-api-key") String apiKey);
}

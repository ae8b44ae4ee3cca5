/*
 * Links a product's shop identifier to a list of VoucherArticleModel entries; only the list can be
 * replaced, and both fields are null until something fills them.
 */
package de.belvevel.lib.api.model.pdp.detail;

import java.util.List;

public class ArticleVoucherPricingModel {
    private String productShopIdentifier;
    private List<VoucherArticleModel> shopArticles;

    public String getProductShopIdentifier() {
        return productShopIdentifier;
    }

    public List<VoucherArticleModel> getShopArticles() {
        return shopArticles;
    }

    public void setShopArticles(List<VoucherArticleModel> shopArticles) {
        this.shopArticles = shopArticles;
    }
}

/*
 * Describes one article of a product: ids, availability flags, description, price, EAN-13 code,
 * selection steps, analytical components and an optional voucher price. Everything is fixed by the
 * constructor except the voucher price, which can be attached or replaced later through its
 * setter.
 */
package de.belvevel.lib.api.model.pdp.detail;

import de.belvevel.lib.api.model.pdp.ingredients.AnalyticalComponent;

import java.util.List;

public class Article {
    private Integer id;
    private Integer variantId;
    private Boolean available;
    private Boolean whileStockLasts;
    private String description;
    private Price price;
    private String ean13;
    private List<String> selectionSteps;
    private List<AnalyticalComponent> analysis;
    private VoucherArticleModel articleVoucherPrice;

    /**
     * Ten positional parameters, two Integer and two Boolean among them, so swapped arguments of
     * the same type compile without error; every value, null included, is stored as given.
     */
    public Article(Integer id, Integer variantId, Boolean available, Boolean whileStockLasts, String description, Price price, String ean13, List<String> selectionSteps, List<AnalyticalComponent> analysis, VoucherArticleModel articleVoucherPrice) {
        this.id = id;
        this.variantId = variantId;
        this.available = available;
        this.whileStockLasts = whileStockLasts;
        this.description = description;
        this.price = price;
        this.ean13 = ean13;
        this.selectionSteps = selectionSteps;
        this.analysis = analysis;
        this.articleVoucherPrice = articleVoucherPrice;
    }

    public List<AnalyticalComponent> getAnalysis() {
        return analysis;
    }

    public VoucherArticleModel getArticleVoucherPrice() {
        return articleVoucherPrice;
    }

    public Boolean getAvailable() {
        return available;
    }

    public String getDescription() {
        return description;
    }

    public String getEan13() {
        return ean13;
    }

    public Integer getId() {
        return id;
    }

    public Price getPrice() {
        return price;
    }

    public List<String> getSelectionSteps() {
        return selectionSteps;
    }

    public Integer getVariantId() {
        return variantId;
    }

    public Boolean getWhileStockLasts() {
        return whileStockLasts;
    }

    /**
     * Product.getLowestArticlePrice reads only getPrice, so changing the voucher price here leaves
     * that result unchanged.
     */
    public void setArticleVoucherPrice(VoucherArticleModel articleVoucherPrice) {
        this.articleVoucherPrice = articleVoucherPrice;
    }
}

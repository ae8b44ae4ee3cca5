/*
 * Holds a voucher for a single article: article id, voucher value, type, label and whether the
 * article-based voucher is applied. Instances sit in ArticleVoucherPricingModel's list or on an
 * Article, and every field has a setter, so an instance referenced from both places changes for
 * both.
 */
package de.belvevel.lib.api.model.pdp.detail;

public class VoucherArticleModel {
    private Integer articleId;
    private Double voucherValue;
    private String voucherType;
    private String voucherLabel;
    private Boolean articleBasedVoucherApplied;

    /**
     * Five positional parameters; voucherType and voucherLabel are both Strings and easy to swap,
     * and every value, null included, is stored as given.
     */
    public VoucherArticleModel(Integer articleId, Double voucherValue, String voucherType, String voucherLabel, Boolean articleBasedVoucherApplied) {
        this.articleId = articleId;
        this.voucherValue = voucherValue;
        this.voucherType = voucherType;
        this.voucherLabel = voucherLabel;
        this.articleBasedVoucherApplied = articleBasedVoucherApplied;
    }

    public Boolean getArticleBasedVoucherApplied() {
        return articleBasedVoucherApplied;
    }

    public Integer getArticleId() {
        return articleId;
    }

    public String getVoucherLabel() {
        return voucherLabel;
    }

    public String getVoucherType() {
        return voucherType;
    }

    public Double getVoucherValue() {
        return voucherValue;
    }

    public void setArticleBasedVoucherApplied(Boolean articleBasedVoucherApplied) {
        this.articleBasedVoucherApplied = articleBasedVoucherApplied;
    }

    public void setArticleId(Integer articleId) {
        this.articleId = articleId;
    }

    public void setVoucherLabel(String voucherLabel) {
        this.voucherLabel = voucherLabel;
    }

    public void setVoucherType(String voucherType) {
        this.voucherType = voucherType;
    }

    public void setVoucherValue(Double voucherValue) {
        this.voucherValue = voucherValue;
    }
}

/*
 * Combines a product with its feedback aggregate, voucher pricing and comparison data, and forms
 * one entry of ProductListWithFeedbackModel's success list. Only the voucher pricing can be
 * replaced after creation; the comparison getter is named getProductComparisonModel, while its
 * field is productComparison.
 */
package de.belvevel.lib.api.model.pdp.detail;

import de.belvevel.lib.api.model.pdp.feedback.ProductFeedbackModel;
import de.belvevel.lib.api.model.pdp.productcomparison.ProductComparisonModel;

public class ProductDetailModel {
    private Product product;
    private ProductFeedbackModel feedbackAggregate;
    private ArticleVoucherPricingModel articleVoucherPrice;
    private ProductComparisonModel productComparison;

    public ArticleVoucherPricingModel getArticleVoucherPrice() {
        return articleVoucherPrice;
    }

    public ProductFeedbackModel getFeedbackAggregate() {
        return feedbackAggregate;
    }

    public Product getProduct() {
        return product;
    }

    public ProductComparisonModel getProductComparisonModel() {
        return productComparison;
    }

    public void setArticleVoucherPrice(ArticleVoucherPricingModel articleVoucherPrice) {
        this.articleVoucherPrice = articleVoucherPrice;
    }
}

/*
 * Pages through a list of product ids in steps of PAGE_SIZE and collects the loaded products,
 * their ratings and the request failures. Callers take ids from nextProductIds, fetch them, then
 * pass the result to update. update appends successes to productDetails and failures to
 * failureList. index counts the ids already handed out. setProductIds restarts paging, while
 * remove and removeMultipleProducts drop loaded entries and clear the failures.
 */
package de.belvevel.lib.model;

import com.google.gson.Gson;

import com.google.gson.JsonSyntaxException;

import de.belvevel.lib.api.model.pdp.detail.Product;
import de.belvevel.lib.api.model.pdp.detail.ProductDetailModel;
import de.belvevel.lib.api.model.pdp.detail.ProductDetailRequestError;
import de.belvevel.lib.api.model.pdp.detail.ProductListModel;
import de.belvevel.lib.api.model.pdp.detail.ProductListWithFeedbackModel;
import de.belvevel.lib.api.model.pdp.detail.ProductRequestError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaginatedProducts {

    public static final int PAGE_SIZE = 16;

    private final List<Product> productDetails = new ArrayList<>();
    private List<Integer> productIds;

    private final HashMap<Integer, Float> productRating = new HashMap<>();

    private final List<ProductRequestError> failureList = new ArrayList<>();
    /**
     * Position in productIds of the next id to hand out; nextProductIds advances it, setProductIds
     * resets it to 0, and removeMultipleProducts sets it to the loaded count.
     */
    private int index = 0;

    public PaginatedProducts(List<Integer> productIds) {
        this.productIds = productIds;
    }

    public Product get(int position) {
        // Indexes loaded products only, so position must be below size(), not getFullSize().
        return productDetails.get(position);
    }

    public List<ProductRequestError> getFailureList() {
        return failureList;
    }

    /**
     * Counts loaded products plus ids not yet handed out: with 40 ids, one page of 16 requested
     * and 14 loaded, this gives 14 + 40 - 16 = 38.
     */
    public int getFullSize() {
        return size() + productIds.size() - index;
    }

    public List<Integer> getProductIds() {
        return productIds;
    }


    public String getProductIdsString() {

        String productIds = "";
        for (Integer productId : getProductIds()) {
            productIds += productId + ",";
        }

        // Cuts off the trailing comma, so ids [3, 7] build "3,7," and return "3,7"; Math.max stops
        // the end index from reaching -1 when there are no ids.
        int cutOffPosition = Math.max(0, productIds.length() - 1);
        productIds = productIds.substring(0, cutOffPosition);

        // With no ids the method returns null.
        if (productIds.isEmpty()) {
            productIds = null;
        }

        return productIds;
    }

    public Map<Integer, Float> getProductRating() {
        return productRating;
    }

    public boolean isEmpty() {
        return getFullSize() == 0;
    }

    /**
     * Returns the next page of up to PAGE_SIZE ids and advances index. With 20 ids, the first call
     * gives positions 0 to 15, the second gives 16 to 19, and later calls give an empty list. The
     * result is a subList view backed by productIds.
     */
    public synchronized List<Integer> nextProductIds() {
        int endIndex = Math.min(index + PAGE_SIZE, productIds.size());

        List<Integer> items = productIds.subList(index, endIndex);
        index = Math.min(endIndex, productIds.size());
        return items;
    }

    /**
     * Removes one loaded product and clears every failure; index and productIds are untouched, so
     * getFullSize drops by one.
     */
    public void remove(int position) {
        productDetails.remove(position);
        failureList.clear();
    }

    public void removeMultipleProducts(List<Integer> productIds, List<Product> productList) {
        // Returns without changes when no ids are given or when more ids are given than are held.
        if (productIds.isEmpty() || this.productIds.size() < productIds.size()) {
            return;
        }

        // removeAll drops every occurrence of each given id, and it matches products by equals.
        this.productIds.removeAll(productIds);
        productDetails.removeAll(productList);
        // Paging resumes right after the products that are still loaded.
        index = productDetails.size();
        failureList.clear();
    }

    /**
     * Replaces the ids, restarts paging at the first id, and discards loaded products and
     * failures; productRating is kept.
     */
    public void setProductIds(List<Integer> productIds) {
        this.productIds = productIds;
        this.productDetails.clear();
        this.failureList.clear();
        index = 0;
    }

    /**
     * Stores each successful product's average rating under its id; a later rating for the same id
     * overwrites an earlier one.
     */
    public void setProductRating(ProductListWithFeedbackModel productListWithFeedbackModel) {
        for (ProductDetailModel detailModel : productListWithFeedbackModel.getSuccessList()) {
            productRating.put(detailModel.getProduct().getId(), detailModel.getFeedbackAggregate().getAverageRating());
        }
    }

    public int size() {
        return productDetails.size();
    }

    /**
     * Appends successes to productDetails in list order and each failure's product error to
     * failureList; ratings are recorded only by setProductRating.
     */
    public synchronized void update(ProductListWithFeedbackModel productListWithFeedbackModel) {
        for (ProductDetailModel product : productListWithFeedbackModel.getSuccessList()) {
            this.productDetails.add(product.getProduct());
        }
        for (ProductDetailRequestError error : productListWithFeedbackModel.getFailureList()) {
            this.failureList.add(error.getProduct());
        }
    }

    /**
     * Adds only the failures from the parsed JSON. Null input or malformed JSON leaves the state
     * unchanged, and a null parse result is skipped.
     */
    public synchronized void update(String productListJson) {
        if (productListJson == null) {
            return;
        }
        try {
            ProductListModel list = new Gson().fromJson(productListJson, ProductListModel.class);
            if (list != null) {
                this.failureList.addAll(list.getFailureList());
            }
        } catch (JsonSyntaxException e) {
            return;
        }

    }
}

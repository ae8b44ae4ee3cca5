/*
 * Bundles the inputs of one cart request (session id, item, quantity, site id and voucher flag)
 * with the Retrofit Callback that receives the resulting CartModel. Every field is fixed at
 * construction except voucherApplied, which has a setter.
 */
package de.belvevel.lib.api.api.data;

import de.belvevel.lib.api.model.cart.CartModel;

import retrofit2.Callback;

public class CartObject {
    private String sid;
    private Integer item;
    private Integer itemQuantity;
    private Callback<CartModel> cartApiResponse;
    private Boolean voucherApplied;
    private Integer siteId;

    /**
     * Three parameters share the Integer type, so swapped item, quantity or site id arguments
     * compile without error; note the callback comes fifth.
     */
    public CartObject(String sid, Integer item, Integer itemQuantity, Boolean voucherApplied, Callback<CartModel> cartApiResponse, Integer siteId) {
        this.sid = sid;
        this.item = item;
        this.itemQuantity = itemQuantity;
        this.cartApiResponse = cartApiResponse;
        this.voucherApplied = voucherApplied;
        this.siteId = siteId;
    }

    public Callback<CartModel> getCartApiResponse() {
        return cartApiResponse;
    }

    public Integer getItem() {
        return item;
    }

    public Integer getItemQuantity() {
        return itemQuantity;
    }

    public String getSid() {
        return sid;
    }

    public Integer getSiteId() {
        return siteId;
    }

    public Boolean getVoucherApplied() {
        return voucherApplied;
    }

    public void setVoucherApplied(Boolean voucherApplied) {
        this.voucherApplied = voucherApplied;
    }
}

package app.cart2;

import ci.f_2;
import ci.i_2;
import ci.n_2;
import ci.s_2;

import de.belvevel.lib.api.api.params.CartApiBody;
import de.belvevel.lib.api.model.cart.CartModel;

public interface CartApi {
    /**
     * The placeholders siteId and sid are filled from the parameters of the same name.
     */
    @n_2("cart/v1/sites/{siteId}/{sid}/changeArticleQuantity")
    public xh.a_2<CartModel> changeArticleQuantity(@s_2("sid") String sid,
                                                   @s_2("siteId") Integer siteId,
                                                   @ci.a_2 CartApiBody body,
                                                   @i_2("content-type") String cty);

    @f_2("/cart/v1/sites/{siteId}/{sid}")
    public xh.a_2<CartModel> getCart(@s_2("sid") String sid, @s_2("siteId") Integer siteId);
}

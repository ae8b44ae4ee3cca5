/*
 * Sends cart quantity changes one at a time, in the order they were enqueued. enqueue appends to a
 * queue and starts the request at once only when the queue was empty. Each asynchronous callback
 * forwards the outcome to the item's own response handler, then removes the item and sends the new
 * head, so a failure advances the queue just as a success does.
 */
package app.cart2;

import okhttp3.OkHttpClient;

import de.belvevel.lib.api.api.data.CartObject;
import de.belvevel.lib.api.api.params.CartApiBody;
import de.belvevel.lib.api.model.cart.CartModel;

import java.util.LinkedList;
import java.util.Queue;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CartSyncClient {
    private final CartApi api;
    /**
     * Holds every item not yet completed; its head is the request in flight.
     */
    private Queue<CartObject> pendingItems;

    public CartSyncClient(String baseUrl, OkHttpClient client) {
        api = new Retrofit.Builder().baseUrl(baseUrl).client(client).addConverterFactory(GsonConverterFactory.create()).build().create(CartApi.class);
        pendingItems = new LinkedList<CartObject>();
    }

    // Only the head of the queue is in flight; the next item is sent once it completes.
    public synchronized void enqueue(CartObject request) {
        // An empty queue means nothing is in flight, so the request is started here; otherwise the
        // current head's completion will start it later.
        if (pendingItems.isEmpty()) {
            pendingItems.add(request);
            sendRequest(request);
        } else {
            pendingItems.add(request);
        }
    }

    private void sendRequest(final CartObject cart) {
        Call<CartModel> apiCall = buildCall(cart);

        apiCall.enqueue(new Callback<CartModel>() {
            @Override
            public void onResponse(Call<CartModel> call, Response<CartModel> response) {
                cart.getCartApiResponse().onResponse(call, response);
                dequeueCompleted(cart);
            }

            @Override
            public void onFailure(Call<CartModel> call, Throwable error) {
                cart.getCartApiResponse().onFailure(call, error);
                dequeueCompleted(cart);
            }
        });
    }

    private void dequeueCompleted(CartObject cart) {
        removeFromQueue(cart);
    }

    private void removeFromQueue(CartObject cart) {
        // Removes and advances only if the item is still queued.
        if (pendingItems.contains(cart)) {
            pendingItems.remove(cart);
            if (!pendingItems.isEmpty()) {
                sendRequest(pendingItems.peek());
            }
        }
    }

    public Call<CartModel> buildCall(CartObject cart) {
        CartApiBody body = new CartApiBody(cart.getItem(), cart.getItemQuantity(), cart.getVoucherApplied());
        // The content type declares JSON in UTF-8, matching the Gson-serialized body.
        return api.changeArticleQuantity(cart.getSid(),
                cart.getSiteId(),
                body,
                "application/json;charset=UTF-8");
    }

    /**
     * Returns an unexecuted call that bypasses the queue; the caller decides how to run it.
     */
    public Call<CartModel> fetchCart(String sid, Integer siteId) {
        return api.getCart(sid, siteId);
    }
}

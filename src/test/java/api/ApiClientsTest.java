/*
 * Tests four API clients against a local MockWebServer that is started before each test and shut
 * down after it. Each test enqueues canned JSON bodies, calls a client synchronously with
 * execute(), then takes the recorded request to check its method, path, query and headers, and
 * checks the model parsed from the body. The server answers in enqueue order, so each
 * takeRequest() matches the calls in the order they were made. The OkHttpClient is shared by all
 * tests, and each client is built on base().
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.cart2.CartSyncClient;
import app.search.sort.CalvazoSearchClient;
import de.belvevel.lib.api.api.data.CartObject;
import de.belvevel.lib.api.api.params.CalvazoRequestParams;
import de.belvevel.lib.api.model.calvazo.CalvazoResponse;
import de.belvevel.lib.api.model.cart.CartModel;
import de.belvevel.lib.api.model.contextapi.ContextConfig;
import de.belvevel.lib.api.model.pdp.detail.ProductListWithFeedbackModel;
import java.util.Arrays;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The clients' request lines against a local server, and the models parsed from what a server sends. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientsTest {
    /**
     * Template with two %s slots, filled by String.format: first the withSignup login paths, then
     * the services object.
     */
    private static final String CONFIG = """
        {"website": {"baseUrl": "https://shop.example/", "language": "de", "region": "DE", "rootProductGroup": "shop",
          "paths": {"home": "/", "cart": "/checkout/cart", "loginPaths": {"withoutSignup": ["/login"], "withSignup": %s}}},
         "search": {"baseUrl": "https://search.example/", "projectId": 7},
         "currency": {"code": "EUR", "symbol": "€", "decimalPoint": ",", "thousandSeparator": ".", "symbolAfterPrice": true},
         "services": %s}""";
    /**
     * A complete services block; a test passes "null" in its place to make the config incomplete.
     */
    private static final String SERVICES = """
        {"shopProductApi": "https://products.example/", "basePictureUrl": "https://media.example/",
         "keycloak": {"baseUrl": "https://login.example/protocol/openid-connect/token"}}""";

    private MockWebServer server;
    private final OkHttpClient http = new OkHttpClient();

    @Before
    public void start() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * The server's root URL, ending in "/", on which each client builds its relative paths.
     */
    private String base() {
        return server.url("/").toString();
    }

    @Test
    public void contextConfigIsRequestedPerSiteAndCheckedForCompleteness() throws Exception {
        // Three answers for three getContext calls: complete, withSignup null, services null.
        server.enqueue(new MockResponse().setBody(String.format(CONFIG, "[\"/register\"]", SERVICES)));
        server.enqueue(new MockResponse().setBody(String.format(CONFIG, "null", SERVICES)));
        server.enqueue(new MockResponse().setBody(String.format(CONFIG, "[\"/register\"]", "null")));
        ContextClient client = new ContextClient(base(), http);

        ContextConfig config = client.getContext(5, "de_DE").execute().body();
        RecordedRequest request = server.takeRequest();
        assertEquals("/context/v1/sites/5?language=de_DE", request.getPath());
        assertEquals("YOUR_API_KEY", request.getHeader("x-api-key"));
        assertEquals("https://shop.example/", config.getWebsite().getBaseUrl());
        // The expected value joins language "de" and region "DE" from the config with an
        // underscore.
        assertEquals("de_DE", config.getWebsite().getLanguageAndRegion());
        assertEquals("https://products.example/", config.getServices().getShopProductApi());
        assertTrue(ContextClient.isConfigComplete(config));

        // The second and third answers lack withSignup and services respectively, so neither
        // counts as complete.
        assertFalse(ContextClient.isConfigComplete(client.getContext(5, "de_DE").execute().body()));
        assertFalse(ContextClient.isConfigComplete(client.getContext(5, "de_DE").execute().body()));
    }

    @Test
    public void cartIsFetchedPerSessionAndQuantityChangesArePatched() throws Exception {
        String cart = """
            {"sid": "s1", "currency": "EUR", "selectedDeliveryCountry": "DE",
             "articles": [{"id": 42, "psId": "1.0", "type": "ARTICLE", "name": "Dry food", "price": 12.5, "quantity": 2}],
             "summary": {"grandTotal": 25.0, "subTotal": 25.0, "articleCount": 2}}""";
        // Two bodies: one for fetchCart, one to answer the PATCH, whose response is not checked.
        server.enqueue(new MockResponse().setBody(cart));
        server.enqueue(new MockResponse().setBody(cart));
        CartSyncClient client = new CartSyncClient(base(), http);

        CartModel model = client.fetchCart("s1", 5).execute().body();
        assertEquals("/cart/v1/sites/5/s1", server.takeRequest().getPath());
        assertEquals(42, model.getArticles().get(0).getId());
        assertEquals(Integer.valueOf(2), model.getArticles().get(0).getQuantity());
        assertEquals(2, model.getSummary().getArticleCount());

        // The JSON body carries only articleId, quantity and voucherApplied; the session "s1" and
        // site 5 appear in the path instead.
        client.buildCall(new CartObject("s1", 42, 3, false, null, 5)).execute();
        RecordedRequest patch = server.takeRequest();
        assertEquals("PATCH", patch.getMethod());
        assertEquals("/cart/v1/sites/5/s1/changeArticleQuantity", patch.getPath());
        // An exact string match, so the field order and the absence of the null argument from the
        // body both count.
        assertEquals("{\"articleId\":42,\"quantity\":3,\"voucherApplied\":false}", patch.getBody().readUtf8());
    }

    @Test
    public void searchSendsFilterCategoryAndSortAndParsesResults() throws Exception {
        server.enqueue(new MockResponse().setBody("""
            {"results": [{"product_id": 11, "name": "Chicken bites", "brand": ["Acme"], "product_review_average": 4}],
             "pagination": {}, "rid": "r1"}"""));
        CalvazoSearchClient client = new CalvazoSearchClient(base(), http, 5, "de");

        // The sort "current_price_desc" is expected to reach the server as o=current_price and
        // d=desc, while the filter string is passed on unchanged as f.
        CalvazoRequestParams params = new CalvazoRequestParams("bites", "brand=Acme;Best|rating=4", "dogs", "current_price_desc", "");
        CalvazoResponse response = client.searchByFilter(params, "u1").execute().body();
        RecordedRequest request = server.takeRequest();
        // encodedPath leaves out the query string, so the path only has to carry site 5 and
        // language "de" from the constructor.
        assertEquals("/v1/sites/5/de/search", request.getRequestUrl().encodedPath());
        assertEquals("mobile-app-android", request.getHeader("x-caller"));
        assertEquals("current_price", request.getRequestUrl().queryParameter("o"));
        assertEquals("desc", request.getRequestUrl().queryParameter("d"));
        assertEquals("brand=Acme;Best|rating=4", request.getRequestUrl().queryParameter("f"));
        assertEquals("dogs", request.getRequestUrl().queryParameter("ct"));
        assertEquals("bites", request.getRequestUrl().queryParameter("q"));
        // The snake_case product_id in the JSON is read into the model's product_id field.
        assertEquals(Integer.valueOf(11), response.getResults().get(0).getProduct_id());
        assertEquals("Acme", response.getResults().get(0).getBrand().get(0));
    }

    @Test
    public void productListSplitsFoundAndFailedProducts() throws Exception {
        server.enqueue(new MockResponse().setBody("""
            {"success_list": [{"product": {"id": 1, "title": "Cat litter", "shopIdentifier": "1"}}],
             "failure_list": [{"product": {"shopIdentifier": "2"}, "shopIdentifier": "2"}]}"""));
        // Site 5 and "de_DE" become path segments of the products-list request.
        ReviewClient client = new ReviewClient(base(), http, 5, "de_DE");

        ProductListWithFeedbackModel list = client.getProductsWithFeedback(Arrays.asList(1, 2)).execute().body();
        RecordedRequest request = server.takeRequest();
        assertEquals("/v1/sites/5/de_DE/products-list", request.getRequestUrl().encodedPath());
        // The id list [1, 2] is sent as the single comma-joined value "1,2".
        assertEquals("1,2", request.getRequestUrl().queryParameter("products"));
        assertEquals("true", request.getRequestUrl().queryParameter("includeFeedback"));
        assertEquals("Cat litter", list.getSuccessList().get(0).getProduct().getTitle());
        assertEquals("2", list.getFailureList().get(0).getShopIdentifier());
        // The success entry has no feedback aggregate in the JSON, so the field stays null even
        // though includeFeedback=true was asked for.
        assertNull(list.getSuccessList().get(0).getFeedbackAggregate());
    }
}

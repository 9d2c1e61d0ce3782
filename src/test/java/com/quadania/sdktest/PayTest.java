/*
 * Exercises payment after a guest login made before each test. payQuadaNia and its variants create
 * an order at the local server's /service/create and report it as message 19. They then hand the
 * order to the billing layer, whose result returns as message 3: code 1 by default, 0 once
 * answerNextPaid is set, -1 on failure. The fields the server received are checked one by one.
 * Some tests point the pay or login domain list at short-lived HttpServer instances to force bad
 * answers or fallback, and others run protocol 4 account conversion through QuadaNiaFactory.
 */
package com.quadania.sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galbevel.gamesdk.ui.MainGiantActivity;
import com.quadania.mobileappsdk.common.DomainUtil;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.sdk.QuadaNiaFactory;
import com.quadania.mobileappsdk.sdk.ZTConvertSimple;
import com.quadania.mobileappsdk.sdk.ZTSDK;
import com.quadania.websdk.payment.common.SDKLibPlatform;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * The pay jobs: order creation at the stand-in server (v4), the billing stand-in, the results.
 */
public class PayTest extends SdkTestSupport {
    /**
     * Account id of the guest logged in by logIn; each order must send it as openid.
     */
    private String accid;

    @Before
    public void logIn() throws Exception {
        accid = guestLogin(login(false, MainGiantActivity.class)).getString("accid");
        // Clears the login messages so the tests see only payment messages.
        messages.clear();
    }

    /**
     * An order with amount 600 for zone 3, which reaches the server as 6.0, that is 600 / 100.
     */
    private static ZTPayInfo order() {
        ZTPayInfo payInfo = new ZTPayInfo();
        payInfo.setAmount(600);
        payInfo.setProductId("gem60");
        payInfo.setProductName("60钻石");
        payInfo.setZoneId("3");
        payInfo.setServerName("三区");
        payInfo.setCharName("勇者");
        return payInfo;
    }

    /**
     * Sets a comma-separated domain list in the shared user info under key, then re-runs
     * DomainUtil's init after setting it.
     */
    private static void domains(String key, String list) {
        IZTLibBase.getUserInfo().set(key, list);
        DomainUtil.getInstance().init();
    }

    @Test
    public void payCreatesTheOrderAndReportsTheBillingAnswer() throws Exception {
        assertTrue(sdk.payQuadaNia(order()));
        String orderId = waitForMessage(19).getString("order_id");
        Map<String, String> sent = server.lastRequest("/service/create");
        // The amount is sent divided by 100. Zone, server name and role come from the order, and
        // openid is the logged-in accid.
        assertEquals("6.0", sent.get("amount"));
        assertEquals("3", sent.get("zone_id"));
        assertEquals("三区", sent.get("server_name"));
        assertEquals("勇者", sent.get("character"));
        assertEquals(accid, sent.get("openid"));
        waitForMessage(3);
        // With no prepared answer, billing reports code 1.
        assertEquals(1, lastMessage(3)[1]);

        messages.clear();
        // answerNextPaid makes the next billing call succeed: code 0, the same JSON as that
        // order's message 19, and a new order id.
        SDKLibPlatform.getInstance().answerNextPaid();
        assertTrue(sdk.payQuadaNia(order()));
        JSONObject paid = waitForMessage(3);
        assertEquals(0, lastMessage(3)[1]);
        assertEquals(lastMessage(19)[2].toString(), paid.toString());
        assertFalse(orderId.equals(paid.getString("order_id")));

        messages.clear();
        ZTPayInfo free = order();
        // An amount of 0 fails with -1 before any order is created, so message 19 never comes.
        free.setAmount(0);
        assertTrue(sdk.payQuadaNia(free));
        waitForMessage(3);
        assertEquals(-1, lastMessage(3)[1]);
        assertNull(lastMessage(19));
    }

    @Test
    public void payWithTheRoleGivenAndCreateOrderOnly() throws Exception {
        // This overload takes the role fields as arguments, and the server name and character sent
        // come from them, not from the order.
        assertTrue(sdk.payQuadaNia(new ZTPayInfo() {{ setAmount(600); setProductId("gem60"); }}, accid, "7", "七区", "guest" + accid, "法师"));
        waitForMessage(3);
        assertEquals(1, lastMessage(3)[1]);
        assertEquals("七区", server.lastRequest("/service/create").get("server_name"));
        assertEquals("法师", server.lastRequest("/service/create").get("character"));

        messages.clear();
        // createOrderQuadaNia stops after the order: message 19 arrives, but no billing result
        // comes even after idling.
        assertTrue(sdk.createOrderQuadaNia(order()));
        waitForMessage(19);
        idle();
        assertNull(lastMessage(3));
    }

    @Test
    public void payOrderUsesTheGamesOwnOrder() throws Exception {
        // Creates an order by calling the local server directly, then feeds its id and extra into
        // payOrderQuadaNia, which must report that same id.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18780/service/create?amount=6.0&product_id=gem60&openid=" + accid).openConnection();
        JSONObject created = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        ZTPayInfo payInfo = order();
        payInfo.setOrderId(created.getString("order_id"));
        payInfo.setJsonExtra(created.getJSONObject("extra"));
        sdk.payOrderQuadaNia(payInfo);
        assertEquals(created.getString("order_id"), waitForMessage(19).getString("order_id"));
        waitForMessage(3);
        assertEquals(1, lastMessage(3)[1]);

        messages.clear();
        // Without an order id and extra, the pay-order path fails with -1.
        sdk.payOrderQuadaNia(order());
        waitForMessage(3);
        assertEquals(-1, lastMessage(3)[1]);
    }

    @Test
    public void payIsRefusedWhenLoggedOutOrUnderWay() throws Exception {
        assertTrue(sdk.payQuadaNia(order()));
        // A second pay while the first is under way is refused. Once message 3 ends the first, pay
        // is accepted again and a second order request goes out.
        assertFalse(sdk.payQuadaNia(order()));
        waitForMessage(3);
        assertTrue(sdk.payQuadaNia(order()));
        waitFor("second order", () -> server.requestCount("/service/create") == 2);

        // After logout pay is refused, and no third order request reaches the server.
        sdk.logoutQuadania();
        idle();
        assertFalse(sdk.payQuadaNia(order()));
        idle();
        assertEquals(2, server.requestCount("/service/create"));
    }

    @Test
    public void orderAndLoginMoveOnToTheNextDomain() throws Exception {
        // Both lists put a first address the test expects to fail ahead of the local server. One
        // order request reaching the server shows the SDK moved on to the next domain, and the
        // conversion that follows must likewise succeed through the login list.
        domains("config.login_domain", "http://127.0.0.1:9,http://127.0.0.1:18780");
        domains("config.pay_domain", "http://127.0.0.1:9,http://127.0.0.1:18780");
        assertTrue(sdk.payQuadaNia(order()));
        waitForMessage(19);
        assertEquals(1, server.requestCount("/service/create"));

        DomainUtil.getInstance().init();
        JSONObject passport = signIn("player01", "secret01");
        ZTSDK[] converted = new ZTSDK[1];
        convert(passport.getJSONObject("account").getString("uid"), passport.getString("token"), new HashMap<>(), new Convert() {
            @Override
            public void onSuccess(ZTSDK ztsdk, IZTLibBase ztBase) {
                converted[0] = ztsdk;
            }
        });
        waitFor("v4 login", () -> converted[0] != null);
    }

    @Test
    public void v4LoginConvert() throws Exception {
        JSONObject passport = signIn("player01", "secret01");
        String uid = passport.getJSONObject("account").getString("uid");
        ZTSDK[] converted = new ZTSDK[1];
        // Converting a signed-in passport token gives message 1 with the uid as accid and the same
        // token the converted ZTSDK holds.
        convert(uid, passport.getString("token"), null, new Convert() {
            @Override
            public void onSuccess(ZTSDK ztsdk, IZTLibBase ztBase) {
                converted[0] = ztsdk;
            }
        });
        JSONObject login = waitForMessage(1);
        assertEquals(uid, login.getString("accid"));
        assertEquals(uid, converted[0].openid);
        assertEquals(converted[0].token, login.getString("token"));

        int[] code = {0};
        // A token the server refuses arrives through onSuccess with the server's code, 1 here, not
        // through onFailure.
        convert(uid, "refused", new HashMap<>(), new Convert() {
            @Override
            public void onSuccess(int serverCode, IZTLibBase ztBase) {
                code[0] = serverCode;
            }
        });
        waitFor("refusal", () -> code[0] != 0);
        assertEquals(1, code[0]);

        // A login server that answers code 0 without the account entity makes the conversion fail;
        // the server is stopped whatever the outcome.
        HttpServer logins = answering("/service/v2/login", "{\"code\":0}");
        try {
            domains("config.login_domain", "http://127.0.0.1:" + logins.getAddress().getPort());
            boolean[] failed = {false};
            convert(uid, passport.getString("token"), new HashMap<>(), new Convert() {
                @Override
                public void onFailure(Throwable error, String content, IZTLibBase ztBase) {
                    failed[0] = true;
                }
            });
            waitFor("failure of an answer without its entity", () -> failed[0]);
        } finally {
            logins.stop(0);
        }
    }

    /** A server that answers every request to path with body. */
    private static HttpServer answering(String path, String body) throws Exception {
        // Binding to port 0 lets the system pick a free port, which callers read back from
        // getAddress; each reply sends the UTF-8 body with its exact length and then closes the
        // exchange.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void orderAnswerWithoutItsExtraFieldsFailsThePayment() throws Exception {
        // The order answer has an order id but only appid in extra, and pay must end with -1.
        HttpServer orders = answering("/service/create", "{\"code\":0,\"order_id\":\"O1\",\"extra\":{\"appid\":\"a\"}}");
        try {
            domains("config.pay_domain", "http://127.0.0.1:" + orders.getAddress().getPort());
            assertTrue(sdk.payQuadaNia(order()));
            waitForMessage(3);
            assertEquals(-1, lastMessage(3)[1]);
        } finally {
            orders.stop(0);
        }
    }

    /**
     * Empty versions of all three callbacks, so each test overrides only the one it waits for.
     */
    private abstract static class Convert implements ZTConvertSimple {
        @Override
        public void onSuccess(ZTSDK ztsdk, IZTLibBase ztBase) {
        }

        @Override
        public void onSuccess(int code, IZTLibBase ztBase) {
        }

        @Override
        public void onFailure(Throwable error, String content, IZTLibBase ztBase) {
        }
    }

    /**
     * Puts openid and token into the extra map and runs protocol 4's convertAccount with the host
     * activity and the SDK; control may be null, as one call in v4LoginConvert passes.
     */
    private void convert(String openid, String token, HashMap<String, Boolean> control, ZTConvertSimple listener) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("openid", openid);
        extra.put("token", token);
        QuadaNiaFactory.getInstance(4).convertAccount(host, sdk, extra, control, listener);
    }
}

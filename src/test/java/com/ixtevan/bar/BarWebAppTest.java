/*
 * Starts the web application in an embedded Jetty server with an in-memory LocalConnector, then
 * sends raw HTTP/1.0 requests and checks status codes, JSON code fields, session attributes and
 * Spring beans. All tests share one server and one Spring context, so a test that changes a bean's
 * settings restores them in finally. Protected requests need both a session cookie from login and
 * a fresh encrypted timestamp token.
 */
package com.ixtevan.bar;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrora.infrastructure.REST.JsonUtil;
import com.zenrora.security.concurrent.SessionRegistryInMemory;
import com.zenrora.security.context.SecurityContextIntegrationFilter;
import com.zenrora.security.crypto.AESCoder;
import com.zenrora.security.provider.dao.UserCache;
import com.zenrora.security.provider.encoding.SHAPasswordEncoder;
import com.zenrora.security.provider.encoding.ServletResponseWrappingFilter;
import com.zenrora.security.support.AESContentRequestDataResolver;
import com.zenrora.security.support.PlainTextContentRequestDataResolver;
import com.zenrora.security.ui.webapp.AuthenticationProcessingFilter;
import com.zenrora.security.ui.webapp.AuthenticationProcessingFilterEntryPoint;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.context.support.WebApplicationContextUtils;

/** Boots the real web.xml in embedded Jetty and drives the program over HTTP. */
class BarWebAppTest {
    /**
     * Must match the secret key the application is configured with, because tokens and encrypted
     * bodies are built with it here.
     */
    private static final String KEY = "barSecretKey";
    private static Server server;
    private static WebAppContext webApp;
    private static ApplicationContext ctx;
    /**
     * LocalConnector passes requests in memory, so no network port is opened.
     */
    private static LocalConnector connector;
    private static final String base = "http://localhost";

    /**
     * Parsed response; cookie carries the request's cookie forward unless the response sets a new
     * one.
     */
    static class Reply {
        int status;
        String body;
        String cookie;
        String location;

        Map json() throws Exception {
            return JsonUtil.jsonStringToMap(body);
        }

        /**
         * The application's result code: 0 for success, and values from 1000 upward for the
         * security failures asserted below.
         */
        Object code() throws Exception {
            return json().get("code");
        }
    }

    @BeforeAll
    static void start() throws Exception {
        server = new Server();
        connector = new LocalConnector(server);
        server.addConnector(connector);
        // Serves src/main/webapp at context path /, so request paths need no prefix; parent loader
        // priority makes the webapp and the test share classes, which getBean by class relies on.
        webApp = new WebAppContext("src/main/webapp", "/");
        webApp.setParentLoaderPriority(true);
        server.setHandler(webApp);
        server.start();
        // Reads the root Spring context from the servlet context so tests can fetch and
        // reconfigure the running beans.
        ctx = WebApplicationContextUtils.getWebApplicationContext(webApp.getServletContext());
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    static Reply call(String method, String path, String body, String cookie) throws Exception {
        // An HTTP/1.0 request without keep-alive ends the exchange after one response. A body
        // starting with { is sent as JSON and anything else as a form, and Content-Length counts
        // characters, which equals bytes only for ASCII bodies.
        String request = method + " " + path + " HTTP/1.0\r\nHost: localhost\r\n"
                + (null == cookie ? "" : "Cookie: " + cookie + "\r\n")
                + (null == body ? "" : "Content-Type: " + (body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded")
                + "\r\nContent-Length: " + body.length() + "\r\n")
                + "\r\n" + (null == body ? "" : body);
        String raw = connector.getResponse(request);
        int split = raw.indexOf("\r\n\r\n");
        Reply r = new Reply();
        // Characters 9 to 11 of a status line such as "HTTP/1.1 200 OK" are the status code.
        r.status = Integer.parseInt(raw.substring(9, 12));
        // Turns each char back into its byte and decodes the bytes as UTF-8, so multi-byte text in
        // the body reads correctly.
        r.body = new String(raw.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        r.cookie = cookie;
        for (String line : raw.substring(0, split).split("\r\n")) {
            // Keeps only the name=value part of the last Set-Cookie, dropping attributes such as
            // Path.
            if (line.startsWith("Set-Cookie: ")) {
                r.cookie = line.substring(12).split(";")[0];
            } else if (line.startsWith("Location: ")) {
                r.location = line.substring(10);
            }
        }
        return r;
    }

    static Reply post(String path, String json, String cookie) throws Exception {
        return call("POST", path, json, cookie);
    }

    static Reply login(String user, String password, String cookie) throws Exception {
        // Values are inserted without escaping, so user names and passwords passed here must not
        // contain quotes.
        return post("/security_check", "{\"usernameInput\":\"" + user + "\",\"passwordInput\":\"" + password + "\"}", cookie);
    }

    static String token(long timestamp) throws Exception {
        // The token plaintext is a JSON object holding only the timestamp, encrypted with KEY and
        // size 128, the form AESTokenValidator decrypts and checks.
        return AESCoder.encryptToBase64(("{\"timestamp\":" + timestamp + "}").getBytes(StandardCharsets.UTF_8), KEY, 128);
    }

    static String withToken() throws Exception {
        // Takes the timestamp from the server's serverTime, the same clock the validator compares
        // against.
        long now = Long.parseLong(call("GET", "/service/serverTime", null, null).body);
        return "{\"TokenInRequest\":\"" + token(now) + "\"}";
    }

    static org.eclipse.jetty.server.session.Session session(String cookie) {
        // Takes the text between '=' and the last '.', so a cookie JSESSIONID=abc.node0 gives the
        // session id abc.
        return webApp.getSessionHandler().getSession(cookie.substring(cookie.indexOf('=') + 1, cookie.lastIndexOf('.')));
    }

    @Test
    void publicResourceAndServerTime() throws Exception {
        // The public resource echoes the posted JSON fields with their types preserved and adds
        // its resource name.
        Reply r = post("/resource/public", "{\"a\":\"b\",\"n\":7,\"t\":true}", null);
        assertEquals(200, r.status);
        assertEquals("b", r.json().get("a"));
        assertEquals(7, r.json().get("n"));
        assertEquals(true, r.json().get("t"));
        assertEquals("公共资源", r.json().get("resourceName"));
        long now = Long.parseLong(call("GET", "/service/serverTime", null, null).body);
        // serverTime returns the server clock in milliseconds as plain text, which must be within
        // 5 seconds of the test's clock.
        assertTrue(Math.abs(System.currentTimeMillis() - now) < 5000);
    }

    @Test
    void loginKeepsTheUserInSessionAndInTheAuthenticationField() throws Exception {
        Reply r = login("user", "user123", null);
        assertEquals(0, r.code());
        Map data = (Map) r.json().get("data");
        assertEquals("user", data.get("username"));
        assertEquals("ROLE_USER", ((java.util.List) data.get("authority")).get(0));
        assertNotNull(r.cookie);

        // A session cookie plus a valid token makes the logged-in user visible to the resource;
        // without a cookie, the anonymous filter supplies an AnonymousAuthentication.
        String info = call("GET", "/resource/authInfo", withToken(), r.cookie).body;
        assertTrue(info.contains("principal=user;"), info);
        String anonymous = call("GET", "/resource/authInfo", null, null).body;
        assertTrue(anonymous.contains("AnonymousAuthentication"), anonymous);

        long now = Long.parseLong(call("GET", "/service/serverTime", null, null).body);
        // Without any cookie, the authentication value returned by login, sent in the body with a
        // token, also identifies the user.
        String body = "{\"authentication\":\"" + r.json().get("authentication") + "\",\"TokenInRequest\":\"" + token(now) + "\"}";
        assertTrue(call("GET", "/resource/authInfo", body, null).body.contains("principal=user;"));

        // A wrong password and empty fields give 1001, while a locked account gives 1002.
        assertEquals(1001, login("user", "wrong", null).code());
        assertEquals(1002, login("locked", "locked123", null).code());
        assertEquals(1001, login("", "x", null).code());
        assertEquals(1001, login("user", "", null).code());
    }

    @Test
    void sessionRegistryFollowsTheSession() throws Exception {
        SessionRegistryInMemory registry = ctx.getBean(SessionRegistryInMemory.class);
        Reply r = login("supervisor", "supervisor123", null);
        String id = session(r.cookie).getId();
        // Login registers the new session under its principal, and invalidating the session
        // removes it from the registry.
        assertTrue(java.util.Arrays.stream(registry.getAllSessions("supervisor", false)).anyMatch(i -> i.getSessionId().equals(id)));
        session(r.cookie).invalidate();
        assertNull(registry.getSessionInfo(id));
    }

    @Test
    void parameterConsoleLogsJsonBodyAndFormParameters() throws Exception {
        // Swaps System.err for a buffer to capture what the parameter console prints, and restores
        // it in finally so a failure does not leave output redirected.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true, "UTF-8"));
        try {
            post("/resource/anonymously", "{\"logged\":\"json\"}", null);
            post("/resource/anonymously", "formKey=formValue", null);
        } finally {
            System.setErr(err);
        }
        String log = captured.toString("UTF-8");
        // JSON bodies are logged after the request path, and form parameters are logged as
        // key=value followed by |.
        assertTrue(log.contains("[/resource/anonymously]: {\"logged\":\"json\"}"), log);
        assertTrue(log.contains("formKey=formValue|"), log);
    }

    @Test
    void accessRulesByRole() throws Exception {
        assertEquals(200, post("/resource/anonymously", "{}", null).status);
        // Anonymous calls to role-protected resources give 1099.
        assertEquals(1099, post("/resource/user", "{}", null).code());
        assertEquals(1099, post("/resource/supervisor", "{}", null).code());

        String failed = login("user", "wrong", null).cookie;
        assertEquals(200, post("/resource/anonymously", "{}", failed).status);
        // A failed login leaves no securitySessionKey in its session, so that session stays
        // anonymous.
        assertNull(session(failed).getAttribute("securitySessionKey"));

        String user = login("user", "user123", null).cookie;
        assertTrue(post("/resource/user", withToken(), user).body.contains("登录用户资源"));
        Reply denied = post("/resource/supervisor", withToken(), user);
        // A logged-in user denied a supervisor resource gets 403 with code 1101; the mixed-case
        // path is denied in the same way.
        assertEquals(403, denied.status);
        assertEquals(1101, denied.code());
        assertEquals(1101, post("/Resource/Supervisor", withToken(), user).code());

        String supervisor = login("supervisor", "supervisor123", null).cookie;
        assertEquals(200, post("/resource/user", withToken(), supervisor).status);
        assertTrue(post("/resource/supervisor", withToken(), supervisor).body.contains("超级用户资源"));
    }

    @Test
    void redirectModeReturnsToTheSavedRequestAfterLogin() throws Exception {
        AuthenticationProcessingFilterEntryPoint entryPoint = ctx.getBean(AuthenticationProcessingFilterEntryPoint.class);
        AuthenticationProcessingFilter loginFilter = ctx.getBean(AuthenticationProcessingFilter.class);
        // Switches both the entry point and the login filter to client redirects, and sets them
        // back to forward mode in finally because other tests share these beans.
        entryPoint.setServerSideRedirect(false);
        loginFilter.setServerSideRedirect(false);
        try {
            Reply asked = post("/resource/user", "{}", null);
            assertEquals(302, asked.status);
            // Strips any jsessionid path parameter added by URL rewriting before comparing.
            assertEquals(base + "/redirect/exceptionTransfer?code=1099", asked.location.replaceAll(";jsessionid=[^?]*", ""));
            // Reusing the cookie from the intercepted request lets login find the saved request
            // and redirect back to it.
            Reply r = login("user", "user123", asked.cookie);
            assertEquals(302, r.status);
            assertEquals(base + "/resource/user", r.location);
        } finally {
            entryPoint.setServerSideRedirect(true);
            loginFilter.setServerSideRedirect(true);
        }
    }

    @Test
    void tokenRequiredForAuthenticatedRequests() throws Exception {
        String user = login("user", "user123", null).cookie;
        long now = Long.parseLong(call("GET", "/service/serverTime", null, null).body);
        // A missing token, a value that is not a valid token, and a token 600000 ms old all give
        // 1000; only a fresh token reaches the resource.
        assertEquals(1000, post("/resource/user", "{}", user).code());
        assertEquals(1000, post("/resource/user", "{\"TokenInRequest\":\"bm90IGFlcw==\"}", user).code());
        assertEquals(1000, post("/resource/user", "{\"TokenInRequest\":\"" + token(now - 600000) + "\"}", user).code());
        assertTrue(post("/resource/user", "{\"TokenInRequest\":\"" + token(now) + "\"}", user).body.contains("登录用户资源"));
    }

    @Test
    void aesTransport() throws Exception {
        ServletResponseWrappingFilter output = ctx.getBean(ServletResponseWrappingFilter.class);
        SecurityContextIntegrationFilter integration = ctx.getBean(SecurityContextIntegrationFilter.class);
        // Turns on encrypted output and the AES request resolver; both are undone in finally.
        output.setEnabledEncryptOutput(true);
        integration.setBusinessResolver(ctx.getBean(AESContentRequestDataResolver.class));
        try {
            String data = AESCoder.encryptToBase64("{\"secret\":\"value\"}".getBytes(StandardCharsets.UTF_8), KEY, 128);
            // The request carries the encrypted JSON under data, and the response is a single data
            // field encrypted with the same key.
            Reply r = post("/resource/anonymously", "{\"data\":\"" + data + "\"}", null);
            Map encrypted = r.json();
            assertEquals(1, encrypted.size());
            byte[] plain = AESCoder.decrypt(encrypted.get("data").toString().getBytes(StandardCharsets.UTF_8), KEY, 128);
            Map answer = JsonUtil.jsonByteArrayToMap(plain);
            assertEquals("value", answer.get("secret"));
            assertEquals("最低权限(匿名)资源", answer.get("resourceName"));
            // Resolving a data value that is not valid ciphertext throws IllegalArgumentException,
            // which wraps the GeneralSecurityException from decryption.
            IllegalArgumentException bad = assertThrows(IllegalArgumentException.class, () -> ctx.getBean(
                    AESContentRequestDataResolver.class).resolve(java.util.Collections.singletonMap("data", "bm90IGFlcw==")));
            assertInstanceOf(java.security.GeneralSecurityException.class, bad.getCause());
        } finally {
            output.setEnabledEncryptOutput(false);
            integration.setBusinessResolver(new PlainTextContentRequestDataResolver());
        }
    }

    @Test
    void checkCodeAfterThreeFailures() throws Exception {
        String c = login("user", "bad", null).cookie;
        login("user", "bad", c);
        // The third failure in one session gives 1009.
        assertEquals(1009, login("user", "bad", c).code());
        // From then on, even the right password gives 1001 while no check code is sent.
        assertEquals(1001, login("user", "user123", c).code());

        Reply image = call("GET", "/checkCode.jpg", null, c);
        assertEquals(200, image.status);
        assertTrue(image.body.length() > 100);
        // Requesting the image stores the expected code in the session under checkCodeInput, which
        // the test reads directly.
        String code = (String) session(c).getAttribute("checkCodeInput");
        String wrongCode = "{\"usernameInput\":\"user\",\"passwordInput\":\"user123\",\"checkCodeInput\":\"-\"}";
        assertEquals(1010, post("/security_check", wrongCode, c).code());
        // the wrong try used the code up
        assertEquals(1001, post("/security_check", wrongCode.replace("\"-\"", "\"" + code + "\""), c).code());
        call("GET", "/checkCode.jpg", null, c);
        code = (String) session(c).getAttribute("checkCodeInput");
        // A fresh code entered in upper case passes, since the comparison ignores case.
        assertEquals(0, post("/security_check", wrongCode.replace("\"-\"", "\"" + code.toUpperCase() + "\""), c).code());
    }

    @Test
    void userCacheAnswersSecondLoginAndRefreshesOnPasswordChange() throws Exception {
        JdbcTemplate db = new JdbcTemplate(ctx.getBean(javax.sql.DataSource.class));
        UserCache cache = ctx.getBean(UserCache.class);
        SHAPasswordEncoder sha = new SHAPasswordEncoder(256);
        String insert = "INSERT INTO users VALUES ('cached', ?, TRUE, FALSE, FALSE, FALSE)";
        // Inserts a user whose password is encoded with SHA-256 and the salt bar.
        db.update(insert, sha.encodePassword("one", "bar"));
        assertEquals(0, login("cached", "one", null).code());
        assertNotNull(cache.getUser("cached"));

        db.update("DELETE FROM users WHERE username = 'cached'");
        // With the row deleted, login still succeeds, so the second login is answered from the
        // cache.
        assertEquals(0, login("cached", "one", null).code());

        db.update(insert, sha.encodePassword("two", "bar"));
        // After the row is re-inserted with a new password, the new one logs in and the old one
        // fails with 1001, so the cached entry is refreshed on the password change.
        assertEquals(0, login("cached", "two", null).code());
        assertEquals(1001, login("cached", "one", null).code());

        cache.removeUser("cached");
        // removeUser empties the cache entry for that name.
        assertNull(cache.getUser("cached"));
    }
}

/*
 * Runs facade calls against a local ClinicServer seeded with one account, with rhealth.server set
 * to its address for each test. Each call is an RMConnect with a FacadeProtocol, a JSONNodeParser
 * and a delegate that counts its calls and records the thread, request and error it got. The tests
 * cover a successful check, a 401 refusal, an unreachable server reported as -1, and a result
 * withheld after the initiator is destroyed.
 */
package com.welritor.android.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.rhealth.config.ServerConfig;
import com.welritor.rhealth.testing.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import clinic.server.ClinicServer;

/** Facade calls to the clinic's URLs, sent to the server that rhealth.server names. */
@RunWith(RobolectricTestRunner.class)
public class ConnectManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ClinicServer server;
    private Message request;
    private Message error;
    private boolean onMainThread;
    private int calls;

    @Before
    public void startServer() throws Exception {
        // One account with its org, phone and user id; CheckPhoneNumber looks it up by the phone
        // and org passed in.
        File data = folder.newFile("clinic.json");
        Files.write(data.toPath(), ("{\"accounts\": [{\"ORGGUID\": \"ORG1\", \"PHONE\": \"13800000001\","
                + " \"NAME\": \"zhang\", \"USERGUID\": \"u1\", \"PWD\": \"x\"}]}").getBytes(StandardCharsets.UTF_8));
        server = ClinicServer.start(data, 0);
        // Set after start, since only the started server knows its base URL.
        System.setProperty("rhealth.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("rhealth.server");
        server.stop();
    }

    private RMConnect connect(String facade, String method, Map<String, String> params) {
        // ConnectManagerTest.class keys the request to an initiator, the same key that
        // destroyInitiator is later given.
        return new RMConnect.Builder(ConnectManagerTest.class)
                .withProtocol(new FacadeProtocol(ServerConfig.getBaseUrl(), facade, method, params))
                .withParser(new JSONNodeParser())
                .withDelegate(new Connect.AckDelegate() {
                    @Override
                    public void onResult(Message requestMessage, Message errorMessage) {
                        calls++;
                        // Recorded so each test can check the delegate ran on the main looper.
                        onMainThread = Looper.myLooper() == Looper.getMainLooper();
                        request = requestMessage;
                        error = errorMessage;
                    }
                })
                .build();
    }

    private void awaitResult() throws Exception {
        // Waits until the delegate has run, then requires exactly one call, so a duplicate result
        // fails the test.
        Screens.waitFor(() -> calls != 0);
        assertEquals(1, calls);
    }

    @Test
    public void answerWithCodeZeroReachesTheDelegateOnTheMainThread() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("PHONENUMBER", "13800000001");
        params.put("ORGGUID", "ORG1");
        RMConnect connect = connect("UnHandle", "CheckPhoneNumber", params);
        ConnectManager.getInstance().request(RuntimeEnvironment.getApplication(), connect);
        awaitResult();
        assertTrue(onMainThread);
        assertNull(error);
        // The request message carries the same protocol object that was sent, and its getResponse
        // holds the parsed JSON answer.
        assertSame(connect.protocol, request.protocol);
        JsonNode answer = connect.protocol.getResponse();
        // The answer carries the seeded account's USERGUID and ISVALIDITY as the text 2.
        assertEquals("2", answer.get("ISVALIDITY").asText());
        assertEquals("u1", answer.get("USERGUID").asText());
        // Other addresses and an unset setting keep the given URL.
        assertEquals("http://other.example/a", ConnectManager.resolveUrl("http://other.example/a"));
        // With the property cleared, resolveUrl returns its argument unchanged.
        System.clearProperty("rhealth.server");
        assertEquals("http://health-api.example/x", ConnectManager.resolveUrl("http://health-api.example/x"));
    }

    @Test
    public void refusalAndUnreachableServerReachTheDelegateAsErrors() throws Exception {
        // Health calls need a valid token; none is sent.
        ConnectManager.getInstance().request(RuntimeEnvironment.getApplication(),
                connect("Health", "DeleUserInfo", new HashMap<String, String>()));
        awaitResult();
        assertTrue(onMainThread);
        // The refusal arrives as an error message with code 401 and non-empty text.
        assertEquals(401, error.code);
        assertFalse(error.msg.isEmpty());

        // With the server gone the call can't connect. calls is reset so awaitResult waits for
        // this second result, which comes back as code -1.
        server.stop();
        calls = 0;
        ConnectManager.getInstance().request(RuntimeEnvironment.getApplication(),
                connect("UnHandle", "CheckPhoneNumber", new HashMap<String, String>()));
        awaitResult();
        assertEquals(-1, error.code);
    }

    @Test
    public void noResultAfterTheInitiatorIsDestroyed() throws Exception {
        ConnectManager.getInstance().request(RuntimeEnvironment.getApplication(),
                connect("UnHandle", "CheckPhoneNumber", new HashMap<String, String>()));
        // Destroyed at once, before the answer can return. The sleep gives the request time to
        // finish and the idle runs anything it posted, yet the delegate must never be called.
        ConnectManager.getInstance().destroyInitiator(ConnectManagerTest.class);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, calls);
    }
}

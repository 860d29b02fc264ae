/*
 * Runs a local ClinicServer on a temporary data file and sends real requests to it through the
 * XConnectionManager singleton. Every outcome reaches one shared XDelegate, which counts calls and
 * keeps the latest JSON node and exception in fields. await polls until a call arrives, checks
 * there was exactly one, and resets the counter, so each request must be sent and awaited before
 * the next.
 */
package com.welritor.android.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.www.okgo.model.HttpHeaders;
import com.welritor.android.www.okgo.model.HttpParams;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XProtocol;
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

import clinic.server.ClinicServer;

/** Requests through XConnectionManager reach an HTTP server and hand back its JSON answer. */
@RunWith(RobolectricTestRunner.class)
public class XConnectionManagerTest {

    /**
     * Gives each test a fresh folder that is deleted afterwards, so the server's data file never
     * outlives its test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ClinicServer server;
    private JsonNode node;
    private Exception error;
    private int calls;

    /**
     * Receives answers and errors alike; every call overwrites both fields, so they must be read
     * before the next request is sent.
     */
    private final XDelegate delegate = new XDelegate() {
        @Override
        public void run(JsonNode jsonNode, Exception e) {
            calls++;
            node = jsonNode;
            error = e;
        }
    };

    @Before
    public void startServer() throws Exception {
        File data = folder.newFile("clinic.json");
        // The data file holds an empty JSON object before the server is started on it.
        Files.write(data.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        server = ClinicServer.start(data, 0);
        XConnectionManager.getInstance().initDefault(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void await() throws Exception {
        Screens.waitFor(() -> calls != 0);
        assertEquals(1, calls);
        // Resetting to zero makes the next await wait for a new delivery instead of passing at
        // once on the previous one.
        calls = 0;
    }

    @Test
    public void postHandsBackTheJsonAnswerAndAMissingPageAnError() throws Exception {
        XConnectionManager.getInstance().sendXRequest("test", new XProtocol() {
            @Override
            public String getUrl() {
                return server.baseUrl() + "index.php/UnHandle/CheckPhoneNumber";
            }

            @Override
            public HttpHeaders createHeaders() {
                return new HttpHeaders();
            }

            @Override
            public HttpParams createParams() {
                HttpParams params = new HttpParams();
                params.put("PHONENUMBER", "13800000001");
                return params;
            }
        }, delegate);
        await();
        assertNull(error);
        // The replacement reads JSON bodies only, and says so in its JSON answer.
        assertEquals(400, node.get("code").asInt());

        XConnectionManager.getInstance().sendGetRequest(server.baseUrl() + "files/none", null, delegate);
        await();
        // A failed request arrives as a null node with an exception whose message begins with the
        // HTTP status.
        assertNull(node);
        assertNotNull(error);
        assertTrue(error.getMessage().startsWith("HTTP 404"));
    }
}

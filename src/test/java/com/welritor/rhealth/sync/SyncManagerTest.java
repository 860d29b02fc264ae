/*
 * Starts a local ClinicServer on a temporary JSON file holding one account, points the
 * rhealth.server property at it, and signs in through the login request. It then saves the
 * session, refreshes the signature cache, opens the user's database and loads the sync entities.
 * The test syncs a new own member through SyncManager and checks the single callback and the
 * stored row. signIn keeps a set order: the server is up before the property is set, the property
 * is set before the request, and the session is saved before the cache refresh and database setup.
 * The callback and the wait share the results counters.
 */
package com.welritor.rhealth.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.rhealth.config.ServerConfig;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.db.entities.HomeUserLabelEntity;
import com.welritor.rhealth.library.util.SignatureCache;
import com.welritor.rhealth.library.util.UserInfo;
import com.welritor.rhealth.library.util.UserSession;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.testing.Screens;

import org.junit.After;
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

/** A member saved on the info screen goes to the server and comes back into the database. */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    /**
     * The JSON data file lives in this folder, which JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ClinicServer server;
    /**
     * Index 0 counts completions and index 1 errors; the callback writes them and waitFor reads
     * them.
     */
    private final int[] results = new int[2];

    @After
    public void stopServer() {
        // Cleared first so later tests do not reach a stopped server; server is still null if
        // signIn failed before starting it.
        System.clearProperty("rhealth.server");
        if (server != null) {
            server.stop();
        }
    }

    /** Signs "zhang" in at the server as SignInActivity does, and keeps the session as it does. */
    private void signIn(Application app) throws Exception {
        // The same encoded value goes into the server's account, the login PWD and the saved
        // token, so all three match.
        String pwd = UserSession.encodeField("secret");
        // The org code comes from the session, so the account's ORGGUID matches the one the login
        // sends.
        String org = UserSession.getInstance().getCompanyCode();
        File data = folder.newFile("clinic.json");
        Files.write(data.toPath(), ("{\"accounts\": [{\"ORGGUID\": \"" + org + "\", \"PHONE\": \"13800000001\","
                + " \"NAME\": \"zhang\", \"USERGUID\": \"u1\", \"PWD\": \"" + pwd + "\"}]}").getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server pick a free port; baseUrl reports the one chosen.
        server = ClinicServer.start(data, 0);
        // Set before ServerConfig.getBaseUrl is called for the login request below.
        System.setProperty("rhealth.server", server.baseUrl());

        Map<String, String> params = new HashMap<>();
        params.put("USERNAME", "zhang");
        params.put("PWD", pwd);
        params.put("ORGGUID", org);
        // ClinicFixture.request waits for the answer and fails the test on an error.
        ClinicFixture.request(new FacadeProtocol(ServerConfig.getBaseUrl(), "UnHandle", "UserLoginHealth", params));

        UserSession.getInstance().saveUser(new UserInfo.UserInfoBuilder()
                .setUserNameAndToken("zhang", pwd).setPhone("13800000001").setUserGuid("u1").build());
        // Refreshed after the user is saved, so it runs with the new session.
        SignatureCache.getInstance().refresh();
        // Opens the database under this user name; loadMy below reads from it.
        DBInterface.instance().initDBHelpForUser(app, "zhang");
        SyncManager.getInstance().loadSyncEntities();
    }

    @Test
    public void savedMemberReachesTheServerAndComesBackIntoTheDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn(app);
        // There is no own member before the sync.
        assertNull(DBInterface.instance().loadMy());

        // Relationship "0" with onlySelf true builds the account holder's own member, carrying a
        // single HEIGHT label.
        JsonNode member = new FamilyMember.NewBuilder()
                .withUserName("zhang")
                .withRelationShip("0")
                .withOnlySelf(true)
                .addLabel(new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("HEIGHT").buildValue("170").build())
                .build();
        // The callback arrives later, so the counters are checked only after waitFor.
        SyncManager.getInstance().syncFamilyUsers(app, member, new SyncManager.SyncCallback() {
            @Override
            public void onError() {
                results[1]++;
            }

            @Override
            public void onCompleted() {
                results[0]++;
            }
        });
        // Idles the main looper until either counter is set.
        Screens.waitFor(() -> results[0] + results[1] >= 1);
        // Exactly one callback fired, and the next check shows it was the completion.
        assertEquals(1, results[0] + results[1]);
        assertEquals(1, results[0]);

        HomeUserEntity me = DBInterface.instance().loadMy();
        // The stored row keeps the ID the builder put into the JSON.
        assertEquals(member.get("ID").asText(), me.getId());
        // The HEIGHT label survives the round trip as a string.
        assertEquals("170", new FamilyMember(me.getId()).getHeight());
    }
}

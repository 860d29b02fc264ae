package com.welritor.rhealth.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RMConnect;
import com.welritor.rhealth.config.ServerConfig;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserLabelEntity;
import com.welritor.rhealth.library.util.SignatureCache;
import com.welritor.rhealth.library.util.UserInfo;
import com.welritor.rhealth.library.util.UserSession;
import com.welritor.rhealth.sync.SyncManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import clinic.server.ClinicServer;

/**
 * The clinic server's replacement on this machine with two registered accounts, the rhealth.server
 * setting pointing at it, and, on request, a signed-in session as sign-in leaves it.
 * {@link #PHONE} has the password {@link #PASSWORD}; {@link #NEW_PHONE} has none yet.
 */
public class ClinicFixture extends ExternalResource {

    public static final String PHONE = "13800000001";
    public static final String NAME = "zhang";
    public static final String PASSWORD = "secret123";
    public static final String NEW_PHONE = "13800000002";
    public static final String NEW_NAME = "li";

    public ClinicServer server;
    private File dir;

    @Override
    protected void before() throws Exception {
        // Static session state outlives a test in Robolectric's sandbox; start from storage.
        UserSession.getInstance().refresh();
        SignatureCache.getInstance().clear();
        // Activities of earlier tests are never destroyed: drop their observers with the old
        // center, and the member they left current.
        clearStatic(NotificationCenter.class, "instance");
        clearStatic(com.welritor.rhealth.data.UserSession.class, "currentUser");
        String org = UserSession.getInstance().getCompanyCode();
        dir = Files.createTempDirectory("clinic").toFile();
        File data = new File(dir, "clinic.json");
        String json = "{\"accounts\": ["
                + "{\"ORGGUID\": \"" + org + "\", \"PHONE\": \"" + PHONE + "\", \"NAME\": \"" + NAME + "\", \"USERGUID\": \"u1\", \"PWD\": \"" + UserSession.encodeField(PASSWORD) + "\"},"
                + "{\"ORGGUID\": \"" + org + "\", \"PHONE\": \"" + NEW_PHONE + "\", \"NAME\": \"" + NEW_NAME + "\", \"USERGUID\": \"u2\"}]}";
        Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
        server = ClinicServer.start(data, 0);
        System.setProperty("rhealth.server", server.baseUrl());
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @Override
    protected void after() {
        System.clearProperty("rhealth.server");
        server.stop();
        new File(dir, "clinic.json").delete();
        dir.delete();
    }

    /** Signs {@link #NAME} in at the server and keeps the session, as SignInActivity does. */
    public void signIn() throws Exception {
        signIn(NAME, PHONE, PASSWORD, "u1");
    }

    /** Signs an account of the server's data in and keeps the session, as SignInActivity does. */
    public static void signIn(String name, String phone, String password, String userGuid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pwd = UserSession.encodeField(password);
        Map<String, String> params = new HashMap<>();
        params.put("USERNAME", name);
        params.put("PWD", pwd);
        params.put("ORGGUID", UserSession.getInstance().getCompanyCode());
        request(new FacadeProtocol(ServerConfig.getBaseUrl(), "UnHandle", "UserLoginHealth", params));
        UserSession.getInstance().saveUser(new UserInfo.UserInfoBuilder()
                .setUserNameAndToken(name, pwd).setPhone(phone).setUserGuid(userGuid).build());
        UserSession.getInstance().loadUser();
        SignatureCache.getInstance().refresh();
        DBInterface.instance().initDBHelpForUser(app, name);
        SyncManager.getInstance().loadSyncEntities();
    }

    /** Sends the request to the server as the app does, and waits for an answer that is no error. */
    public static void request(FacadeProtocol protocol) throws Exception {
        final Message[] answer = new Message[2];
        ConnectManager.getInstance().request(RuntimeEnvironment.getApplication(), new RMConnect.Builder(ClinicFixture.class)
                .withProtocol(protocol)
                .withParser(new JSONNodeParser())
                .withDelegate(new Connect.AckDelegate() {
                    @Override
                    public void onResult(Message request, Message error) {
                        answer[0] = request;
                        answer[1] = error;
                    }
                }).build());
        Screens.waitFor(() -> answer[0] != null);
        assertEquals(null, answer[1]);
    }

    /** Signs in and saves the account holder's own member on the server and in the database. */
    public void signInWithOwnMember() throws Exception {
        signIn();
        saveOwnMember(NAME);
    }

    /** Saves the signed-in account holder's own member on the server and in the database. */
    public static void saveOwnMember(String name) throws Exception {
        saveMember(name, "0", true);
        assertTrue(DBInterface.instance().hasMyInfo());
    }

    /** Saves a member of the signed-in account on the server and in the database; returns its id. */
    public static String saveMember(String name, String relationship, boolean self) throws Exception {
        FamilyMember.NewBuilder me = new FamilyMember.NewBuilder()
                .withUserName(name)
                .withRelationShip(relationship)
                .withOnlySelf(self);
        String[][] labels = {{"AVATAR", "0"}, {"SEX", "1"}, {"BIRTHDAY", "1980-05-01"}, {"HEIGHT", "172"},
                {"HEIGHT_UNIT", "CM"}, {"WEIGHT", "68"}, {"WEIGHT_UNIT", "KG"}};
        for (String[] label : labels) {
            me.addLabel(new HomeUserLabelEntity.Builder().withAutoGuid().buildKey(label[0]).buildValue(label[1]).build());
        }
        JsonNode member = me.build();
        final boolean[] done = new boolean[2];
        SyncManager.getInstance().syncFamilyUsers(RuntimeEnvironment.getApplication(), member, new SyncManager.SyncCallback() {
            @Override
            public void onError() {
                done[1] = true;
            }

            @Override
            public void onCompleted() {
                done[0] = true;
            }
        });
        Screens.waitFor(() -> done[0] || done[1]);
        assertTrue(done[0]);
        return member.get("ID").asText();
    }
}

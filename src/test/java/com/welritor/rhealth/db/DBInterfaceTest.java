/*
 * Checks DBInterface's member queries against rows written by FamilyMember.handleDownloadData, the
 * same path the family sync takes. Each test first opens the database for one account. Members are
 * written as short comma strings, turned into the sync's JSON, each with one HEIGHT label of 181.
 * The tests cover which member is the account holder and the order members come back in. They also
 * cover deleting a member along with its labels, and reopening the signed-in account's database
 * after the singleton is cleared.
 */
package com.welritor.rhealth.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.library.util.UserInfo;
import com.welritor.rhealth.library.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Members stored as the family sync stores them, read back by DBInterface, per account. */
@RunWith(RobolectricTestRunner.class)
public class DBInterfaceTest {

    /** Stores members as SynchronizeFamilyUserInfo answers them: {id, name, relationship, isOneself}. */
    static void storeMembers(String... members) throws Exception {
        // The JSON array is built by hand; a comma goes before an object only once the builder
        // holds more than its opening bracket.
        StringBuilder json = new StringBuilder("[");
        for (String member : members) {
            // A member string needs all four comma-separated parts; the fourth is written as a
            // bare JSON number, so it must be numeric, e.g. "me,zhang,0,1".
            String[] f = member.split(",");
            json.append(json.length() > 1 ? "," : "").append("{\"ID\":\"").append(f[0]).append("\",\"USERNAME\":\"").append(f[1])
                    .append("\",\"RELATIONSHIP\":\"").append(f[2]).append("\",\"ISONESELF\":").append(f[3])
                    .append(",\"UPDATED\":100,\"JSON\":[{\"GUID\":\"g-").append(f[0]).append("\",\"USERID\":\"").append(f[0])
                    .append("\",\"KEY\":\"HEIGHT\",\"VALUE\":\"181\",\"UPDATED\":100}]}");
        }
        FamilyMember.handleDownloadData(new ObjectMapper().readTree(json.append("]").toString()));
    }

    /**
     * Collects member ids in list order, so tests can compare ordering.
     */
    private static List<String> ids(List<HomeUserEntity> users) {
        List<String> ids = new ArrayList<>();
        for (HomeUserEntity user : users) {
            ids.add(user.getId());
        }
        return ids;
    }

    @Before
    public void signIn() {
        DBInterface.instance().initDBHelpForUser(RuntimeEnvironment.getApplication(), "zhang");
    }

    @Test
    public void loadHomeUserByMePutsTheAccountHolderFirst() throws Exception {
        // Before any member is stored, the freshly opened account has no own-member row.
        assertFalse(DBInterface.instance().hasMyInfo());
        storeMembers("m1,li,2,0", "me,zhang,0,1", "m2,wang,3,0");

        assertTrue(DBInterface.instance().hasMyInfo());
        // The member with ISONESELF 1 comes first even though it was second in the download, and
        // the other two follow as m1, m2.
        assertEquals(Arrays.asList("me", "m1", "m2"), ids(DBInterface.instance().loadHomeUserByMe()));
        assertEquals(Arrays.asList("m1", "m2"), ids(DBInterface.instance().loadHomeUserNotMe()));
    }

    @Test
    public void deleteHomeUserRemovesTheMemberAndItsLabels() throws Exception {
        storeMembers("me,zhang,0,1", "m1,li,2,0");
        DBInterface.instance().deleteHomeUser("m1");

        assertNull(DBInterface.instance().loadHomeUser("m1"));
        // Deleting also drops the member's labels, so its FamilyMember is empty, while the
        // remaining member's HEIGHT of 181 survives.
        assertTrue(new FamilyMember("m1").isEmpty());
        assertEquals("181", new FamilyMember("me").getHeight());
    }

    @Test
    public void coldStartOpensTheSignedInAccountsDatabase() throws Exception {
        UserSession.getInstance().saveUser(new UserInfo.UserInfoBuilder()
                .setUserNameAndToken("zhang", UserSession.encodeField("secret")).setPhone("13800000001").setUserGuid("u1").build());
        storeMembers("me,zhang,0,1");
        // Another account's database holds none of zhang's members.
        DBInterface.instance().initDBHelpForUser(RuntimeEnvironment.getApplication(), "li");
        // Opening another account's database replaces the one in use, and that database has no own
        // member.
        assertNull(DBInterface.instance().loadMy());

        // A new process: nothing opened a database yet, and zhang is still signed in.
        Field instance = DBInterface.class.getDeclaredField("instance");
        // Clearing the private static singleton by reflection stands in for a fresh process.
        // instance() must then open the database of the account UserSession saved above, which
        // holds me.
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals("me", DBInterface.instance().loadMy().getId());
    }
}

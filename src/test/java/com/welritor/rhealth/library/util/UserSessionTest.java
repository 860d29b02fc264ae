/*
 * Checks UserSession persistence. A saved user, once loaded, gives back its name, phone and
 * encoded token, and logging out followed by a load leaves no name. With the signature cache
 * empty, resetUser also forgets the user. Both tests go through the shared singleton instance.
 */
package com.welritor.rhealth.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed-in user is stored (through SerializedData) and read back, and logout clears it. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    @Test
    public void savedUserIsLoadedBackAndLogoutClearsIt() {
        // The token is stored in its encoded form, so the check below compares encodeField output,
        // not the plain password.
        UserInfo user = new UserInfo.UserInfoBuilder()
                .setUserNameAndToken("zhang", UserSession.encodeField("secret"))
                .setPhone("13800000001")
                .setUserGuid("u1")
                .build();
        UserSession.getInstance().saveUser(user);
        // Reads the stored user back into the singleton, so the getters below reflect what was
        // saved.
        UserSession.getInstance().loadUser();

        assertEquals("zhang", UserSession.getInstance().getUserName());
        assertEquals("13800000001", UserSession.getInstance().getPhoneNumber());
        assertEquals(UserSession.encodeField("secret"), UserSession.getInstance().getToken());

        UserSession.logout(RuntimeEnvironment.getApplication());
        // Reloads after logout, so the null name comes from storage.
        UserSession.getInstance().loadUser();
        assertNull(UserSession.getInstance().getUserName());
    }

    @Test
    public void resettingTheUserBeforeAnySignatureForgetsIt() {
        UserSession.getInstance().saveUser(new UserInfo.UserInfoBuilder()
                .setUserNameAndToken("zhang", UserSession.encodeField("secret")).setPhone("13800000001").build());
        UserSession.getInstance().loadUser();
        // The cache is emptied so resetUser runs with no signature present.
        SignatureCache.getInstance().clear();

        UserSession.resetUser();
        assertNull(UserSession.getInstance().getUserName());
    }
}

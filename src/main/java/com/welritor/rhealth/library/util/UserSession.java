/*
 * Keeps the current company code and name and the logged-in user in static fields shared by every
 * caller. These are loaded lazily from the APK channel meta-data and the "user_cache" preferences.
 * Reads go through ensureLoaded, which reloads whichever part has been marked stale, and every
 * write to the static fields happens under the single static lock. Saving or clearing a user
 * writes preferences and marks the user stale rather than setting the field directly. The user
 * also feeds the system account kept by syncAccount and the signature held by SignatureCache,
 * which clearUser, resetUser and logout drop so that it is rebuilt.
 */
package com.welritor.rhealth.library.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.ApplicationLoader;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.io.SerializedData;
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.android.log.FileLog;
import com.welritor.android.utils.APKUtils;
import com.welritor.rhealth.library.bluetooth.DeviceNotificationCenter;
import com.welritor.rhealth.library.model.UserEntity;
import com.welritor.rhealth.library.util2.Md5Utils;
import com.welritor.rhealth.library.util2.UrlSafeBase64Encoder;

import java.nio.charset.Charset;

public class UserSession {
    /**
     * System account that syncAccount found matching the stored phone number, or added for it.
     */
    private Account account;
    /**
     * Staleness flags read by ensureLoaded: while a flag is false, the next read reloads that part
     * from storage.
     */
    private static volatile boolean companyLoaded;
    private static volatile boolean userLoaded;
    private static volatile String companyCode;
    private static volatile String companyName;
    private static volatile UserInfo userInfo;
    private static volatile UserSession instance;
    /**
     * Shared by all instances and static methods. Java monitors are reentrant, so a method holding
     * this lock can call ensureLoaded, loadCompany or loadUser, which take it again.
     */
    private static final Object lock = new Object();

    /**
     * Loading the user also loads the company when it is not yet loaded, so a new instance starts
     * with both.
     */
    private UserSession() {
        loadUser();
    }

    /**
     * Each part is reloaded only while its flag is false; for example, after saveUser clears
     * userLoaded, the next getter reads back the data just written.
     */
    private static void ensureLoaded() {
        if (!companyLoaded) {
            getInstance().loadCompany();
        }
        if (!userLoaded) {
            getInstance().loadUser();
        }
    }

    /**
     * 登出系统
     */
    public static void clearUser() {
        SharedPreferences.Editor preferences;
        synchronized (lock) {
            userInfo = null;
            userLoaded = false;
            preferences = ApplicationLoader.applicationContext.getSharedPreferences("user_cache", Context.MODE_PRIVATE).edit();
            preferences.remove("user");
            preferences.remove("data");
            // The signature cache is dropped only when the removal was committed; if the commit
            // fails, the cached signature stays.
            if (preferences.commit()) {
                SignatureCache.getInstance().clear();
            }
        }
    }

    /**
     * 重置登录用户
     */
    public static void resetUser() {
        synchronized (lock) {
            userInfo = null;
            userLoaded = false;
            SharedPreferences.Editor preferences = ApplicationLoader.applicationContext.getSharedPreferences("user_cache", Context.MODE_PRIVATE).edit();
            preferences.remove("user");
            preferences.remove("data");
            // The commit result is ignored here, unlike in clearUser, so the cache below is
            // dropped even if the write failed.
            preferences.commit();
            // Only once the stored user is gone: a new cache builds its signature by loading it.
            SignatureCache.getInstance().clear();
        }
    }

    /**
     * 对敏感数据进行加密
     */
    public static String encodeField(String text) {
        // Null and empty input both give "" rather than a hash.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Hashes twice: the MD5 hex of the input, with "0" appended, is hashed again to MD5 hex.
        return Md5Utils.md5Hex(String.format("%s0", Md5Utils.md5Hex(text)));
    }

    /**
     * Creates the singleton lazily with double-checked locking on the class; the volatile field
     * makes the fully built instance visible to other threads.
     */
    public static UserSession getInstance() {
        UserSession localInstance = instance;
        if (localInstance == null) {
            synchronized (UserSession.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new UserSession();
                }
            }
        }
        return localInstance;
    }

    /**
     * Requires a non-empty company code, a user, and a non-empty user name and token; unlike
     * hasCompleteUser, the phone is not checked.
     */
    public static boolean isLoggedIn() {
        synchronized (lock) {
            ensureLoaded();
            if (TextUtils.isEmpty(companyCode)) {
                return false;
            }
            if (userInfo == null) {
                return false;
            }
            if (TextUtils.isEmpty(userInfo.getUserName())) {
                return false;
            }
            if (TextUtils.isEmpty(userInfo.getToken())) {
                return false;
            }
            return true;
        }
    }

    private void loadCompany() {
        synchronized (lock) {
            // The flag is set first, so the company is not read again until refresh clears it,
            // even when both sources give empty values.
            companyLoaded = true;
            String[] channelInfo = readChannelInfo();
            // Channel meta-data wins over the stored preferences; when neither has a value, both
            // fields become empty strings.
            if (channelInfo != null) {
                companyCode = channelInfo[0];
                companyName = channelInfo[1];
            } else {
                SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("user_cache", Context.MODE_PRIVATE);
                companyCode = preferences.getString("company_code", "");
                companyName = preferences.getString("company_name", "");
            }
        }
    }

    /**
     * Reads the APK_CHANNEL meta-data and splits it at ";", with the code first and the name
     * second; for example, "C01;Clinic" gives ["C01", "Clinic"]. Returns null when the package
     * lookup fails or the value is empty.
     */
    private String[] readChannelInfo() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = ApplicationLoader.applicationContext.getPackageManager()
                    .getApplicationInfo(ApplicationLoader.applicationContext.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String channel = null;
        if (appInfo != null) {
            channel = appInfo.metaData.getString("APK_CHANNEL");
        }
        if (TextUtils.isEmpty(channel)) {
            return null;
        }
        return channel.split(";");
    }

    /**
     * 登出和移除数据
     */
    public static void logout(Context context) {
        // Order: drop the cached user and stored keys, then the signature cache, then this app's
        // system accounts and the "lastUserId" preferences, and notify listeners last, once the
        // state is already logged out.
        resetUser();
        clearUser();
        SignatureCache.getInstance().clear();
        UserSession.getInstance().removeAccounts();
        SharedPreferences.Editor edit = context.getSharedPreferences("lastUserId", Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.commit();
        NotificationCenter.getInstance().postNotificationName(DeviceNotificationCenter.userLoggedOut);
    }


    /**
     * 同步系统用户帐号信息，用于登陆
     */
    public void syncAccount() {
        // The account type is the package name, so only this app's accounts are listed.
        String accountType = ApplicationLoader.applicationContext.getPackageName();
        AccountManager manager = AccountManager.get(ApplicationLoader.applicationContext);
        Account[] accounts = manager.getAccountsByType(accountType);
        boolean needReload = false;
        // Accounts are kept only when the user is complete and exactly one account exists, named
        // by its phone. Two accounts, or one with another name, force a reload; an incomplete user
        // with no accounts does nothing.
        if (hasCompleteUser()) {
            if (accounts.length == 1) {
                Account account = accounts[0];
                if (account.name.equals(getPhoneNumber())) {
                    this.account = account;
                    needReload = false;
                } else {
                    needReload = true;
                }
            } else {
                needReload = true;
            }
        } else if (accounts.length > 0) {
            needReload = true;
        }
        if (needReload) {
            try {
                // Removal requests are sent without a callback; any exception is logged and the
                // reload still goes on.
                for (int i = 0; i < accounts.length; i++) {
                    manager.removeAccount(accounts[i], null, null);
                }
            } catch (Exception ex) {
                FileLog.e(ex);
            }

            // The stored user is reloaded before re-adding, and an account is added only for a
            // complete user, with the token as its password.
            loadUser();
            UserSession userSession = UserSession.getInstance();
            if (userSession.hasCompleteUser()) {
                try {
                    this.account = new Account(getPhoneNumber(), accountType);
                    manager.addAccountExplicitly(account, userInfo.getToken(), null);
                } catch (Exception ex) {
                    FileLog.e(ex);
                }
            }
        }
    }

    /**
     * 生成签名
     *
     * @return 签名
     */
    public String buildSignature() {
        // Fields are joined by "|@" in a fixed order: company code, user name, MD5 hex of the
        // token, app version and certificate SHA-1 fingerprint; the whole string is then URL-safe
        // Base64 encoded.
        ensureLoaded();
        StringBuilder signatureBuilder = new StringBuilder();
        // A null company code becomes "" rather than the text "null".
        signatureBuilder.append(companyCode == null ? "" : companyCode);
        // Read once into a local, because this method does not take the lock and a concurrent
        // reset could null the field between the name and token calls.
        UserInfo info = userInfo;
        signatureBuilder.append("|@");
        // With no user, two empty fields keep the positions; for example, company "C01" gives
        // "C01|@|@|@", then the version, a separator and the fingerprint.
        if (info == null) {
            signatureBuilder.append("").append("|@").append("");
        } else {
            signatureBuilder.append(info.getUserName()).append("|@").append(Md5Utils.md5Hex(info.getToken()));
        }
        signatureBuilder.append("|@");
        // A failed lookup is logged and leaves that field empty, while the separators are still
        // appended so later fields keep their positions.
        try {
            signatureBuilder.append(APKUtils.getAppVersion(ApplicationLoader.applicationContext));
        } catch (Exception e) {
            FileLog.e(e);
        }
        signatureBuilder.append("|@");
        try {
            signatureBuilder.append(APKUtils.getCertificateSHA1Fingerprint(ApplicationLoader.applicationContext));
        } catch (Exception e) {
            FileLog.e(e);
        }
        return UrlSafeBase64Encoder.encode(signatureBuilder.toString());
    }

    /**
     * 清理系统帐号
     */
    public void removeAccounts() {
        // Removes every account of this app's type; errors are only printed, not rethrown.
        try {
            String accountType = ApplicationLoader.applicationContext.getPackageName();
            AccountManager manager = AccountManager.get(ApplicationLoader.applicationContext);
            Account[] accounts = manager.getAccountsByType(accountType);
            for (int i = 0; i < accounts.length; i++) {
                manager.removeAccount(accounts[i], null, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public UserEntity getUserEntity() {
        synchronized (lock) {
            // isLoggedIn takes the lock again, which is reentrant. Returns null when not logged
            // in; otherwise it maps GUID, name and phone and leaves the other arguments as fixed
            // values.
            return isLoggedIn() ? new UserEntity(
                    userInfo.getUserGuid(),
                    userInfo.getUserName(),
                    "",
                    userInfo.getPhone(),
                    "",
                    0
            ) : null;
        }
    }

    public String getUserName() {
        synchronized (lock) {
            ensureLoaded();
            return userInfo != null ? userInfo.getUserName() : null;
        }
    }

    public String getPhoneNumber() {
        synchronized (lock) {
            ensureLoaded();
            return userInfo != null ? userInfo.getPhone() : null;
        }
    }

    public String getCompanyCode() {
        synchronized (lock) {
            ensureLoaded();
            return companyCode;
        }
    }

    public String getCompanyName() {
        synchronized (lock) {
            ensureLoaded();
            return companyName;
        }
    }

    public String getToken() {
        // Unlike the other getters, this takes no lock and triggers no load; it returns "" when no
        // user is held.
        return userInfo == null ? "" : userInfo.getToken();
    }

    /**
     * Complete means a non-empty company code, phone and user name. The token is not checked,
     * unlike in isLoggedIn, and syncAccount relies on this because accounts are named by phone.
     */
    public boolean hasCompleteUser() {
        synchronized (lock) {
            ensureLoaded();
            if (TextUtils.isEmpty(companyCode)) {
                return false;
            }
            if (userInfo == null) {
                return false;
            }
            if (TextUtils.isEmpty(userInfo.getPhone())) {
                return false;
            }
            if (TextUtils.isEmpty(userInfo.getUserName())) {
                return false;
            }
            return true;
        }
    }

    /**
     * Every path that does not return early ends with userInfo null, including decode failures.
     */
    public void loadUser() {
        synchronized (lock) {
            // The company is loaded first, so callers that only call loadUser, such as the
            // constructor, also get it.
            if (!companyLoaded) {
                loadCompany();
            }
            // Marked loaded before reading, so a failed read is not retried until the flag is
            // cleared again.
            userLoaded = true;
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("user_cache", Context.MODE_PRIVATE);
            // Legacy format: Base64 of UTF-8 JSON with PhoneNumber, UserName, Token and UserGuid.
            // It is rewritten in the "data" format and the old key is removed.
            if (preferences.contains("user") && !preferences.contains("data")) {//move from json to object
                String userText = preferences.getString("user", "");
                if (!TextUtils.isEmpty(userText)) {
                    byte[] userBytes = Base64.decode(userText, Base64.DEFAULT);
                    String userJsonText = new String(userBytes, Charset.forName("utf-8"));
                    //deserialize to new structure
                    try {
                        JsonNode tree = JacksonMapper.getInstance().readTree(userJsonText);

                        // A missing key makes get return null and asText throw, which lands in the
                        // catch; the "user" entry then stays and userInfo ends up null.
                        String phone = tree.get("PhoneNumber").asText();
                        String userName = tree.get("UserName").asText();
                        String token = tree.get("Token").asText();
                        String userGuid = tree.get("UserGuid").asText();

                        UserInfo.UserInfoBuilder builder = new UserInfo.UserInfoBuilder();
                        builder.setUserNameAndToken(userName, token);
                        builder.setPhone(phone);
                        builder.setUserGuid(userGuid);
                        UserInfo tempUserInfo = builder.build();

                        SharedPreferences.Editor preferencesEditor = preferences.edit();
                        preferencesEditor.remove("user");
                        preferencesEditor.putString("data", Base64.encodeToString(SerializedData.getInstance().toBytes(tempUserInfo, UserInfo.class), Base64.DEFAULT));
                        preferencesEditor.commit();
                        userInfo = tempUserInfo;
                        return;
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                } else {
                    // An empty legacy entry is simply removed.
                    SharedPreferences.Editor preferencesEditor = preferences.edit();
                    preferencesEditor.remove("user");
                    preferencesEditor.commit();
                }
            } else {
                // Also reached when both keys exist; then "data" wins and "user" is left in place.
                String userDataText = preferences.getString("data", "");
                if (!TextUtils.isEmpty(userDataText)) {
                    try {
                        byte[] userBytes = Base64.decode(userDataText, Base64.DEFAULT);
                        UserInfo object = SerializedData.getInstance().toEntity(userBytes, UserInfo.class);
                        userInfo = object;
                        return;
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                }
            }
            userInfo = null;
        }
    }

    /**
     * 重新读取机构和登录用户
     */
    public void refresh() {
        synchronized (lock) {
            // Clearing the flag makes loadUser read the company again before the user.
            companyLoaded = false;
            loadUser();
        }
    }

    /**
     * Writes the user in the "data" format and removes any legacy "user" entry, or removes both
     * keys for null. It does not set userInfo: clearing userLoaded makes the next ensureLoaded
     * read it back. Returns whether the commit succeeded and leaves the signature cache untouched.
     */
    public boolean saveUser(UserInfo userInfo) {
        synchronized (lock) {
            userLoaded = false;
            SharedPreferences.Editor preferencesEditor = ApplicationLoader.applicationContext.getSharedPreferences("user_cache", Context.MODE_PRIVATE).edit();
            if (userInfo == null) {
                preferencesEditor.remove("user");
                preferencesEditor.remove("data");
            } else {
                preferencesEditor.remove("user");
                preferencesEditor.putString("data", Base64.encodeToString(SerializedData.getInstance().toBytes(userInfo, UserInfo.class), Base64.DEFAULT));
            }
            return preferencesEditor.commit();
        }
    }
}

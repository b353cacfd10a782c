/*
 * Tests LoginSdkImpl's guards, provider and channel logins and error mapping, plus the JsonNode,
 * SdkSettings and email checks it relies on. Most run after launch with the test server up.
 * Progress is seen through Login-tag log lines, counted by logged, and through await on state that
 * arrives later.
 */
package com.zenletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonParser;
import com.zenletia.internal.sdk.base.SdkSettings;
import com.zenletia.internal.sdk.login.LoginSdkImpl;
import com.zenletia.sdk.base.http.HttpError;
import com.zenletia.sdk.base.util.JsonNode;
import com.zenletia.sdk.login.bean.ErrorInfo;
import com.zenletia.sdk.login.bean.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;

/**
 * LoginSdk as a library, its providers, and the base rules its calls rest on.
 */
public class LoginSdkTest extends SdkTestBase {

    /**
     * Counts Login-tag lines that start with msg, so a short prefix also counts longer messages,
     * such as every bindChannelInfo line.
     */
    private static long logged(String msg) {
        return ShadowLog.getLogsForTag("Login").stream().filter(log -> log.msg.startsWith(msg)).count();
    }

    @Test
    public void callsBeforeInitThrowAndNullListenersAreRefused() {
        // A fresh LoginSdkImpl, not the shared one, so it has never been initialized.
        LoginSdkImpl sdk = new LoginSdkImpl();
        assertThrows(IllegalStateException.class, sdk::quickLogin);
        // The init check comes first, so the null callback never matters.
        assertThrows(IllegalStateException.class, () -> sdk.getPlayerRank("1", 20, "a", "b", null));
        assertThrows(IllegalArgumentException.class, () -> sdk.addLoginListener(null));
        assertThrows(IllegalArgumentException.class, () -> sdk.removeLoginListener(null));
    }

    @Test
    public void aProviderUserIsLoggedInOnlyWhileItsServiceSaysSo() throws Exception {
        launch();
        Events events = new Events();
        LoginSdkImpl.fastLogin(2, "Nick", "token", "g-1", "nick@mail.example", "nick.png", events);
        await(() -> events.user != null);
        assertEquals(2, events.user.getPlat());
        assertEquals("nick@mail.example", events.user.getEmail());
        assertEquals("nick.png", events.user.getPicture());
        assertEquals("Nick", events.user.getNickname());

        // Saving a provider user alone doesn't log it in. The result of a sign-in request carrying
        // a service extra does, and after logout the same save leaves it logged out again.
        sdk().saveUserInfo(events.user);
        assertFalse(sdk().isLoggedIn());
        activity.startActivityForResult(new Intent("sign-in"), 9);
        shadowOf(activity).receiveResult(new Intent("sign-in"), Activity.RESULT_OK, new Intent().putExtra("service", "default"));
        assertTrue(sdk().isLoggedIn());
        sdk().logout();
        sdk().saveUserInfo(events.user);
        assertFalse(sdk().isLoggedIn());
    }

    @Test
    public void aLoginBindsTheChannelAndTheCurrentUserHasNoPassword() throws Exception {
        launch();
        // With a channel uid and token set, a successful quick login also binds the channel, which
        // is logged once as bindChannelInfo.success.
        sdk().channelUid = "channel-1";
        sdk().channelToken = "secret";
        sdk().quickLogin();
        await(() -> sdk().isLoggedIn());
        assertNull(sdk().getCurrentUser().getPassword());
        await(() -> logged("bindChannelInfo.success") == 1);
    }

    @Test
    public void aFailedBindIsTriedThreeTimesAndFailedRefreshesAreReported() throws Exception {
        launch();
        UserInfo stranger = new UserInfo();
        stranger.setPid("404");
        stranger.setPlat(1);
        sdk().channelUid = "channel-1";
        sdk().channelToken = "secret";
        // Marks a login as pending so that onLoginSuccess handles the stranger, whose pid the
        // server doesn't know.
        sdk().awaitingLogin = true;
        sdk().onLoginSuccess(stranger);
        // Waits for three failed binds and two error reports on the server; settle then confirms
        // that no fourth bind attempt follows.
        await(() -> logged("bindChannelInfo.error: No such player.") == 3 && server.logs.size() == 2);
        settle();
        assertEquals(3, logged("bindChannelInfo"));
        assertEquals("404", server.logs.get(0).get("error_code"));
        assertTrue(server.logs.get(0).get("func").endsWith("Info"));
    }

    @Test
    public void errorsMapToTheirCodes() {
        // Traced: an IOException cause gives 1 and a fixed network message, and another exception
        // gives 0 and keeps its message. Code 510 gives 3 with the server's message, and 500 with
        // an empty message gives 2 and a message naming the code. Nothing at all gives 0 and a
        // fixed unknown message.
        assertError(1, "Network error.", new HttpError(null, "refused", new IOException(), null));
        assertError(0, "bad", new HttpError(null, "bad", new IllegalStateException(), null));
        assertError(3, "Wrong password", new HttpError(510, "Wrong password", null, "{}"));
        assertError(2, "Server error code: 500", new HttpError(500, "", null, "{}"));
        assertError(0, "Unknown error.", new HttpError(null, null, null, null));
    }

    private static void assertError(int code, String msg, HttpError error) {
        ErrorInfo info = LoginSdkImpl.toErrorInfo(error);
        assertEquals(code, info.getCode());
        assertEquals(msg, info.getMsg());
    }

    @Test
    public void mergeKeepsBothMembersAndTheSecondWins() {
        // b is 1 in the first node and 2 in the second, so the merged b is 2. c is missing, and
        // the chained get still yields a null string instead of throwing.
        JsonNode merged = JsonNode.merge(new JsonNode(JsonParser.parseString("{\"a\":1,\"b\":1}")),
                new JsonNode(JsonParser.parseString("{\"b\":2}")));
        assertEquals(1, merged.get("a").asInt(0));
        assertEquals(2, merged.get("b").asInt(0));
        assertNull(merged.get("c").get("d").asString());
    }

    @Test
    public void settingsSurviveARestartAndNullRemoves() throws Exception {
        launch();
        UserInfo user = new UserInfo();
        user.setNickname("Neo");
        SdkSettings.getInstance().put("user", user);
        SdkSettings.getInstance().putString("name", "neo");
        // The reset and a fresh init show that the values outlive the SdkSettings instance,
        // including a UserInfo stored as an object.
        resetSdk();
        SdkSettings.init(activity);
        assertEquals("Neo", SdkSettings.getInstance().get("user", UserInfo.class).getNickname());
        assertEquals("neo", SdkSettings.getInstance().getString("name"));
        // Putting null removes the key, so get answers null afterwards.
        SdkSettings.getInstance().put("user", null);
        assertNull(SdkSettings.getInstance().get("user", UserInfo.class));
    }

    @Test
    public void isValidEmail() {
        // Needs a non-empty local part and a dotted domain; null is refused rather than throwing.
        assertTrue(LoginSdkImpl.isValidEmail("player.one@mail.example.com"));
        assertFalse(LoginSdkImpl.isValidEmail("player@mail"));
        assertFalse(LoginSdkImpl.isValidEmail("@mail.example.com"));
        assertFalse(LoginSdkImpl.isValidEmail(null));
    }
}

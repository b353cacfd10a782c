/*
 * End-to-end login tests. UnityPlayerActivity's static calls open the SDK's dialogs, and the
 * dialogs' fields and buttons are driven directly. Requests go to the test server, and results
 * come back to Unity as object.method: argument through sent(). account() and loginDialog set up
 * most tests, await polls until an asynchronous result lands, and server error reports are read
 * from server.logs.
 */
package com.zenletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenletia.common.sdk.SdkManager;
import com.zenletia.internal.sdk.base.SdkSettings;
import com.zenletia.internal.sdk.login.ChangeAccountDialog;
import com.zenletia.login.core.LoginDialog;
import com.zenletia.metalblack.UnityPlayerActivity;
import com.zenletia.sdk.login.R;
import com.zenletia.sdk.login.bean.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Login, user center, nickname and ranks through UnityPlayerActivity against the stand-in server.
 */
public class LoginTest extends SdkTestBase {

    /**
     * Makes an account with quickLogin, logs out and returns its saved username and password.
     */
    private String[] account() throws InterruptedException {
        launch();
        sdk().quickLogin();
        await(() -> sdk().isLoggedIn());
        // The quick-login username and password stay saved after logout, which is what lets the
        // dialog tests log back in with them.
        sdk().logout();
        return new String[]{SdkSettings.getInstance().getString("login.lastUsername"),
                SdkSettings.getInstance().getString("login.lastPassword")};
    }

    private Dialog loginDialog(String username, String password) {
        // Asks for a login that reports to object Login, with method ok on success and fail on
        // failure; the dialog is then found as the latest one shown.
        UnityPlayerActivity.login("Login", "ok", "fail");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginDialog);
        ((EditText) dialog.findViewById(R.id.zenletia_username)).setText(username);
        ((EditText) dialog.findViewById(R.id.zenletia_password)).setText(password);
        dialog.findViewById(R.id.zenletia_login).performClick();
        return dialog;
    }

    @Test
    public void dialogLoginSendsThePidToUnityAndShowsTheWelcome() throws Exception {
        String[] account = account();
        loginDialog(account[0], account[1]);
        await(() -> sdk().isLoggedIn());
        UserInfo user = sdk().getCurrentUser();
        // Exactly one message reaches Unity, and its argument is the user's pid.
        assertEquals(Arrays.asList("Login.ok: " + user.getPid()), sent());

        FrameLayout content = activity.findViewById(android.R.id.content);
        TextView banner = activity.findViewById(R.id.zenletia_msg);
        assertEquals(user.getNickname(), banner.getText().toString());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(content, banner.getParent());
        // The welcome banner sits in the content view until three seconds of main-looper time
        // pass, then it is removed.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(banner.getParent());
    }

    @Test
    public void wrongPasswordFailsAndOffersToChangeAccount() throws Exception {
        String[] account = account();
        // A wrong password makes the server answer 510, which ErrorInfo codes as 3. That case
        // opens ChangeAccountDialog instead of a toast and reports a Login error to the server.
        loginDialog(account[0], "wrong");
        await(() -> !sdk().isAwaitingLogin());
        assertEquals(Arrays.asList("Login.fail: "), sent());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChangeAccountDialog);
        assertEquals(0, ShadowToast.shownToastCount());
        await(() -> server.logs.size() == 1);
        assertEquals("Login", server.logs.get(0).get("error_type"));
        assertEquals("510", server.logs.get(0).get("error_code"));
        assertEquals("com.zenletia.metalblack", server.logs.get(0).get("package"));
        assertEquals("Wrong username or password.", server.logs.get(0).get("error_msg"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    @Test
    public void otherErrorsToastAndEmptyFieldsOrCancelSendNothing() throws Exception {
        launch();
        // An empty password is refused before any request: a toast is shown, the dialog stays open
        // and the login stays pending.
        Dialog dialog = loginDialog("someone", "");
        assertTrue(dialog.isShowing());
        assertTrue(sdk().isAwaitingLogin());
        assertEquals("Please enter username and password.", ShadowToast.getTextOfLatestToast());
        // Canceling ends the pending login without a message to Unity; sent() stays empty until
        // the network failure below.
        dialog.cancel();
        await(() -> !sdk().isAwaitingLogin());

        // With the server stopped, the request fails with code 1, so the fixed network message is
        // toasted and fail is sent with an empty argument.
        server.stop();
        loginDialog("someone", "secret");
        await(() -> !sdk().isAwaitingLogin());
        settle();
        assertEquals("Network error.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Login.fail: "), sent());
    }

    @Test
    public void quickLoginRegistersOnceAndARestartRestoresAndRefreshesTheUser() throws Exception {
        launch();
        sdk().quickLogin();
        await(() -> sdk().isLoggedIn());
        String pid = sdk().getCurrentUser().getPid();
        assertEquals(1, sdk().getCurrentUser().getPlat());

        // After a reset, getApi restores the saved user at once and a later refresh notifies
        // listeners. quickLogin then reuses the same account instead of registering a new one.
        resetSdk();
        Events events = new Events();
        sdk().addLoginListener(events);
        SdkManager.getInstance().getApi(activity);
        assertEquals(pid, sdk().getCurrentUser().getPid());
        // The restored user is refreshed from PlayerInfo (nickname) and UserInfo (uid) merged.
        await(() -> events.user != null);
        assertNotNull(events.user.getNickname());
        assertNotNull(events.user.getUid());
        assertEquals(pid, events.user.getPid());
        sdk().quickLogin();
        await(() -> sdk().isLoggedIn());
        assertEquals(pid, sdk().getCurrentUser().getPid());
    }

    @Test
    public void userCenterShowsTheUserAndLogsOut() throws Exception {
        account();
        // account() logged out, so this logs in again before the user center opens.
        sdk().quickLogin();
        await(() -> sdk().isLoggedIn());
        Events events = new Events();
        sdk().addLoginListener(events);
        sdk().showUserCenter(activity);
        AlertDialog center = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(org.robolectric.Shadows.shadowOf(center).getMessage().toString().contains(sdk().getCurrentUser().getPid()));
        // The positive button logs out, fires onLogout and clears the saved user.
        center.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !sdk().isLoggedIn());
        assertTrue(events.names.contains("logout"));
        assertNull(SdkSettings.getInstance().get("login.userInfo", UserInfo.class));
    }

    @Test
    public void ranksAndNicknameNeedALoginAndReachTheServer() throws Exception {
        launch();
        // Without a login both rank calls fail; the order of their replies isn't fixed, hence
        // containsAll.
        UnityPlayerActivity.getRankData("Rank", "ok", "fail");
        UnityPlayerActivity.getUserScore("me", "Score", "ok", "fail");
        await(() -> sent().size() == 2);
        assertTrue(sent().containsAll(Arrays.asList("Rank.fail: ", "Score.fail: ")));

        sdk().quickLogin();
        await(() -> sdk().isLoggedIn());
        UnityPlayerActivity.updateNickname("Neo", "Profile", "ok", "fail");
        await(() -> "Neo".equals(sdk().getCurrentUser().getNickname()));
        UnityPlayerActivity.uploadRankData("{\"type\":\"1\",\"sort\":42,\"data\":{\"stage\":3}}");
        // The upload reports only through a GameAct log line, so the test waits for that line
        // before reading ranks.
        await(() -> ShadowLog.getLogsForTag("GameAct").stream().anyMatch(log -> log.msg.equals("onSuccess: ")));
        UnityPlayerActivity.getRankData("Rank", "ok", "fail");
        // Waiting for each size in turn fixes the order of sent(): index 2 is the nickname reply,
        // 3 the list and 4 the score.
        await(() -> sent().size() == 4);
        UnityPlayerActivity.getUserScore("me", "Score", "ok", "fail");
        await(() -> sent().size() == 5);
        assertEquals("Profile.ok: Neo", sent().get(2));
        // The uploaded row comes back with pid and nickname in front of the type, sort and data
        // that were sent.
        assertTrue(sent().get(3).startsWith("Rank.ok: {\"data\":[{\"pid\":\"" + sdk().getCurrentUser().getPid()
                + "\",\"nickname\":\"Neo\",\"type\":\"1\",\"sort\":42,\"data\":{\"stage\":3}"));
        // The player's own score comes back ranked 1.
        assertTrue(sent().get(4).contains("\"rank\":1"));
    }
}

/*
 * Runs this class as a one-test JUnit suite from main, so the Robolectric runner hosts Android.
 * The test starts a GameServer on a free port and points the proxy at it, then launches the
 * activity through setup. It prints the activity's lifecycle state, its content view's first child
 * and every message logged under the Unity tag, then stops the server.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.zenletia.lifecycle.LifecycleManager;
import com.zenletia.metalblack.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.GameServer;

/**
 * The program's start (not a test): launches UnityPlayerActivity under Robolectric, which hosts
 * Android here, with the stand-in game server up behind the JVM's HTTP proxy, and prints what
 * reaches the Unity stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // The exit code is 1 when the run fails, an exception inside run included, and 0
        // otherwise.
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        GameServer server = new GameServer(0);
        server.proxyHere();
        System.out.println("Game server stand-in on localhost:" + server.port());
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Runs whatever setup left queued on the main looper, so its effects appear in the
        // printout.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("UnityPlayerActivity: " + LifecycleManager.getInstance().getCurrentActivity().getState()
                + ", content: " + ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity <- " + item.msg);
        }
        server.stop();
    }
}

package standin;

import android.util.Log;

import java.util.function.Consumer;

/**
 * Stand-in for the ad service (not a real one): shows nothing and logs each ad under the tag
 * "Ads". A video counts as watched only while a test sets watchVideos.
 */
public class Ads {
    public static boolean watchVideos;

    public static void showInsert(String placement) {
        Log.i("Ads", "insert " + placement);
    }

    public static void showVideo(String placement, Consumer<Boolean> watched) {
        Log.i("Ads", "video " + placement);
        watched.accept(watchVideos);
    }
}

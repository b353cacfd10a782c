package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for a third-party sign-in client (not a real one): each service is signed out until a
 * sign-in result for it arrives, an Intent whose "service" extra names it with RESULT_OK, which
 * only a test makes.
 */
public class SignIn {
    private static final Set<String> signedIn = new HashSet<>();
    private final String service;

    public SignIn(Context context, String service) {
        this.service = service;
    }

    public boolean isSignedIn() {
        return signedIn.contains(service);
    }

    public void signOut() {
        signedIn.remove(service);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && service.equals(data.getStringExtra("service"))) {
            signedIn.add(service);
        }
    }
}

/*
 * Checks that NetworkChecker reports a connection only while the system's active network exists
 * and is connected.
 */
package app.packet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkCheckerTest {
    @Test
    public void connectedOnlyWithAConnectedActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        NetworkChecker checker = new NetworkChecker(context);

        // Robolectric's default active network counts as connected.
        assertTrue(checker.isNetworkConnected());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info at all, the checker must answer false rather than fail.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(checker.isNetworkConnected());
    }
}

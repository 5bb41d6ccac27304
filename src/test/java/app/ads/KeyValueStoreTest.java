/*
 * Checks that the KeyValueStore singleton returns false, 0, null and 0 for keys never written, and
 * returns each value once it is put. The first assertion makes sure the test application is
 * BaseApplication, whose static context serves code that has no Context of its own; the last one
 * reads the game count from the SharedPreferences file directly.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlevio.agp.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyValueStoreTest {

    @Test
    public void valuesAreKeptInTheAppsPreferences() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        KeyValueStore store = KeyValueStore.getInstance();

        assertFalse(store.getBoolean("music_on"));
        assertEquals(0, (int) store.getInt("best_score"));
        assertNull(store.getString("player_name"));
        assertEquals(0, store.getGameCount());

        store.putBoolean("music_on", true);
        store.putInt("best_score", 42);
        store.putString("player_name", "棋手");
        store.setGameCount(3);

        assertTrue(store.getBoolean("music_on"));
        assertEquals(42, (int) store.getInt("best_score"));
        assertEquals("棋手", store.getString("player_name"));
        assertEquals(3, store.getGameCount());
        // Reading the preferences file directly makes the test fail if setGameCount writes to
        // another file or under a key other than "gk_count", even when the store's own getter
        // agrees.
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("mmkv.default", Context.MODE_PRIVATE);
        assertEquals(3, prefs.getInt("gk_count", 0));
    }
}

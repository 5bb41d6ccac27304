package ui.theme;

import android.app.Activity;

import com.lanlevio.app.R;

public class ThemeUtils {

    /**
     * Sets the app's full-screen theme with no action bar. Must run before setContentView.
     */
    public static void applyTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }
}

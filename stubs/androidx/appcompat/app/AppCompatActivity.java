package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for androidx's AppCompatActivity, which the registries here do not serve. The
 * activities use only android.app.Activity's members.
 */
public class AppCompatActivity extends Activity {
}

/*
 * Stand-in for the support library's AppCompatActivity (appcompat-v7), which the registry can't
 * serve whole. It holds only the members the app calls and hands them to the framework Activity:
 * getSupportActionBar() is the platform action bar, whose hide() hides it.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {

    /**
     * Returns the platform ActionBar, unlike appcompat, whose method returns its own support
     * ActionBar type.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}

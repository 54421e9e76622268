package callalert;

import android.app.Activity;

/**
 * The module's activities; they take their window themes from the manifest.
 */
public class BaseActivity extends Activity {
}

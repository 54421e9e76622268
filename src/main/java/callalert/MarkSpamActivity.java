/*
 * Asks the user to confirm the number CallAssistant holds as spam; confirming stores true under
 * PREFS_SPAM_NUMBER_ plus that number, then closes the screen.
 */
package callalert;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.call.assistant.R;

/**
 * Asks to mark CallAssistant's spamNumber as spam; confirming records it.
 */
public class MarkSpamActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acb_mark_spam);
        // The number is read once at creation, so a later change to spamNumber does not affect
        // this screen.
        final String number = CallAssistant.getInstance().spamNumber;
        ((TextView) findViewById(R.id.spam_number)).setText(number);
        findViewById(R.id.spam_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Prefs.getInstance().putBoolean("PREFS_SPAM_NUMBER_" + number, true);
                finish();
            }
        });
    }
}

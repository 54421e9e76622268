/*
 * Checks, under Robolectric, that phone-state broadcasts for one number start
 * CallIdleAlertActivity when the call ends, and that the CallData's callType follows the states
 * seen: ringing, off-hook, idle gives 3; off-hook, idle gives 1; ringing, idle gives 2.
 */
package callalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.start();
    }

    /**
     * Each call takes the next queued start and removes it, so each check sees only the alert its
     * own states started; if nothing started, the null intent fails the test.
     */
    private CallIdleAlertActivity.CallData alertAfter(String... states) {
        for (String state : states) {
            TestSupport.phoneState(state, "5551234");
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CallIdleAlertActivity.class.getName(), started.getComponent().getClassName());
        return (CallIdleAlertActivity.CallData) started.getSerializableExtra("KEY_CALL_DATA");
    }

    @Test
    public void aCallsEndStartsTheAlertWithItsType() {
        TestSupport.phoneState("RINGING", "5551234");
        assertTrue(CallStateReceiver.getInstance().ringing);
        CallIdleAlertActivity.CallData answered = alertAfter("OFFHOOK", "IDLE");
        assertEquals(3, answered.callType);
        assertEquals("5551234", answered.phoneNumber);
        // These pass only if each IDLE closes the call, so the next states count as a new call.
        assertEquals(1, alertAfter("OFFHOOK", "IDLE").callType);
        assertEquals(2, alertAfter("RINGING", "IDLE").callType);
    }
}

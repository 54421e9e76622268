package callalert;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Starts CallIdleAlertActivity for a call that ended, when the alert is on and the config shows it
 * for that call type.
 */
public class ShowAlertTask extends AsyncTask<CallIdleAlertActivity.CallData, Void, CallIdleAlertActivity.CallData> {

    @Override
    protected CallIdleAlertActivity.CallData doInBackground(CallIdleAlertActivity.CallData... calls) {
        CallIdleAlertActivity.CallData data = calls[0];
        if (CallAssistantSettings.isEnabled() && CallAssistant.getInstance().getConfig().getAdPlacement().isShownFor(data.callType)) {
            return data;
        }
        return null;
    }

    @Override
    protected void onPostExecute(CallIdleAlertActivity.CallData data) {
        if (data != null) {
            Context context = AppContextHolder.getContext();
            Intent intent = new Intent(context, CallIdleAlertActivity.class);
            intent.putExtra("KEY_CALL_DATA", data);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}

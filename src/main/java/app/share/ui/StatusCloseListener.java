/*
 * Handles the status screen's close button: while the host reports the share service running it
 * asks for receiver discovery, otherwise it asks to go home.
 */
package app.share.ui;

import android.view.View;

public class StatusCloseListener implements View.OnClickListener {
    public final StatusFragment status;
    public StatusCloseListener(StatusFragment statusFragment) {
        this.status = statusFragment;
    }
    @Override
    public void onClick(View view) {
        String action = status.isServiceRunning() ? "TYPE_DISCOVER_AT_RECEIVER" : "TYPE_GOHOME";
        if (status.callback != null) {
            status.callback.dispatch(action, null);
        }
    }
}

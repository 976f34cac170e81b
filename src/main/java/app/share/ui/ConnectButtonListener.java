/*
 * Forwards each click on the connect screen's discover button to the fragment, which chooses
 * sender or receiver discovery.
 */
package app.share.ui;

import android.view.View;

public class ConnectButtonListener implements View.OnClickListener {
    public final ConnectFragment connectFragment;

    public ConnectButtonListener(ConnectFragment fragment) {
        this.connectFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        connectFragment.requestDiscovery();
    }
}

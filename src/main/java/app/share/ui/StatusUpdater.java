/*
 * Runs one status refresh and decides whether to repeat it one second later. It keeps polling
 * while bytes remain and the service runs. It stops with "Completed!" once a non-zero total has
 * fully arrived. In any other state it keeps polling while the service runs, and otherwise shows
 * "Error" and still polls again each second.
 */
package app.share.ui;

public class StatusUpdater implements Runnable {
    public final StatusFragment status;
    public StatusUpdater(StatusFragment statusFragment) {
        this.status = statusFragment;
    }

    @Override
    public void run() {
        try {
            StatusFragment.updateStatus(status);

            if (status.totalBytes > status.lastBytes && status.totalBytes > 0 && status.isServiceRunning()) {
                status.handler.postDelayed(this, 1000);
            } else if (status.totalBytes == status.lastBytes && status.totalBytes > 0 && status.lastBytes > 0) {
                status.stopUpdates();
                status.progressBar.setMax(100);
                status.progressBar.setProgress(100);
                status.fileNameView.setText("Completed!");
            } else if (status.isServiceRunning()) {
                status.handler.postDelayed(this, 1000);
            } else {
                status.fileNameView.setText("Error");
                status.handler.postDelayed(this, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

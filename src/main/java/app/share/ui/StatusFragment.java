/*
 * Shows the share service's transfer progress by polling its static counters about once a second.
 * takeTransferredDelta copies the file name, bytes transferred and total size into fields and
 * returns how much was gained since the last poll. updateStatus turns these into file count, size,
 * time estimate, file label and progress bar. One loop is StatusUpdater, started on a fresh
 * Handler in onResume and cleared in onPause. The other is the runnable posted when
 * serviceConnection connects, which ends by unbinding. Both loops read and write the same
 * lastBytes, totalBytes and fileName fields.
 */
package app.share.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.data.ultrashare.R;
import com.data.ultrashare.service.ShareService;

import app.callback.ResultHandler;
import app.wifidirect.base.BaseFragment;

public class StatusFragment extends BaseFragment {
    public TextView fileCountView;
    public TextView fileNameView;
    public View view;
    public Button closeButton;
    public ResultHandler callback;
    public ProgressBar progressBar;
    /**
     * Its connect callback starts the connection poll loop, and unbindShareService releases it.
     */
    public ServiceConnection serviceConnection;

    public ShareService shareService;
    /**
     * True from onServiceConnected until onServiceDisconnected or unbindShareService runs. The
     * connection poll stops once it turns false.
     */
    public boolean bound;
    /**
     * Replaced in onResume after its queue is cleared.
     */
    public Handler handler;
    public String fileName;
    /**
     * Bytes transferred as of the last poll. totalBytes holds the size the service reports, and
     * stays 0 while that size is not yet known.
     */
    public long lastBytes;
    public long totalBytes;

    public StatusFragment() {
        this.bound = false;
        this.handler = new Handler();
        // After binding, a poll loop starts after 1000 ms and repeats every 1000 ms while bytes
        // remain or the size is not known yet, and the binding holds. When it ends, it shows the
        // final state and unbinds.
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                shareService = ((ShareService.LocalBinder) service).getService();
                bound = true;

                try {
                    if (handler != null) {
                        handler.removeCallbacks(null);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                StatusFragment.updateStatus(StatusFragment.this);

                                if ((totalBytes > lastBytes || totalBytes == 0) && bound && shareService != null) {
                                    handler.postDelayed(this, 1000);
                                } else {
                                    // Reads the counters once more, so the final bar, count and
                                    // label use fresh values rather than those from the
                                    // updateStatus call above.
                                    takeTransferredDelta();
                                    progressBar.setMax(100);
                                    progressBar.setProgress(100);
                                    fileCountView.setText(buildFileCountText());
                                    // Equal non-zero counts mean the whole size arrived. Anything
                                    // else, such as a lost binding partway through, is "Error".
                                    if (totalBytes == lastBytes && totalBytes > 0) {
                                        fileNameView.setText("Completed!");
                                    } else {
                                        fileNameView.setText("Error");
                                    }
                                    unbindShareService();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                bound = false;
            }
        };
    }

    /**
     * Each call consumes one delta through takeTransferredDelta. The estimate therefore divides
     * the remaining bytes by the bytes gained since the previous call, which is about one second
     * earlier.
     */
    public static void updateStatus(StatusFragment statusFragment) {
        long delta = statusFragment.takeTransferredDelta();

        StringBuilder time = new StringBuilder();
        // A stalled transfer gives delta 0, so no estimate is shown and no division by zero
        // occurs.
        if (delta != 0) {
            long remainingBytes = statusFragment.totalBytes - statusFragment.lastBytes;
            // For example, 30 MB remaining at 2 MB per poll gives 15 and shows "15 secs". 300 MB
            // remaining gives 150, which shows as "2 mins" because integer division drops the
            // remainder.
            long timeInSecs = remainingBytes / delta;

            time.append("Estimated Time : ");
            if (timeInSecs > 60) {
                time.append(timeInSecs / 60).append(" mins");
            } else {
                time.append(timeInSecs).append(" secs");
            }
        } else {
            time.append("Estimated Time : N/A");
        }
        String filesCount = statusFragment.buildFileCountText();
        // Integer division shows whole mebibytes only: 1,572,864 bytes shows as 1MB.
        String sizeProgress = (statusFragment.lastBytes / 1024 / 1024) + "MB/" + (statusFragment.totalBytes / 1024 / 1024) + "MB";
        statusFragment.fileCountView.setText(filesCount + "\n\n" + sizeProgress + "\n\n" + time + "\n");

        // Without a transfer choice the label falls back to "File : " plus the name. An unknown
        // choice leaves the previous label in place.
        if (ShareService.transferChoice != null) {
            switch (ShareService.transferChoice) {
                case "TYPE_SEND":
                    statusFragment.fileNameView.setText("Sending file " + statusFragment.fileName);
                    break;
                case "TYPE_RECEIVE":
                    statusFragment.fileNameView.setText("Receiving file " + statusFragment.fileName);
                    break;
                default:
                    break;
            }
        } else {
            statusFragment.fileNameView.setText("File : " + statusFragment.fileName);
        }
        if (statusFragment.totalBytes > 0) {
            // For example, total 200 and last 50 gives 75 percent remaining, so the bar shows 25.
            // When nothing remains the bar is not touched here.
            double percentRemaining = ((statusFragment.totalBytes - (double) statusFragment.lastBytes) / (double) statusFragment.totalBytes) * 100;
            if (percentRemaining > 0) {
                statusFragment.progressBar.setMax(100);
                statusFragment.progressBar.setProgress(100 - (int) percentRemaining);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_status, container, false);
        fileCountView = view.findViewById(R.id.tv_fileCount);
        fileNameView = view.findViewById(R.id.tv_filename);
        closeButton = view.findViewById(R.id.bt_close);
        closeButton.setOnClickListener(new StatusCloseListener(this));
        progressBar = view.findViewById(R.id.pb_counter);
        fileName = "";
        lastBytes = 0;
        totalBytes = 0;
        return view;
    }


    /**
     * Asks the host. No callback, or an answer that is not a Boolean, counts as not running.
     */
    public boolean isServiceRunning() {
        Object result = null;
        if (callback != null) {
            result = callback.request("TYPE_ISSERVICERUNNING", null);
        }
        if (result instanceof Boolean) {
            return (boolean) result;
        } else {
            return false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    /**
     * Drops every runnable and message queued on the current handler, so no polling updates the
     * views while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            // A new Handler replaces the cleared one and runs the first StatusUpdater pass at
            // once, without the one-second delay.
            handler = new Handler();
            handler.post(new StatusUpdater(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, lastBytes 500 and a service count of 800 return 300 and set lastBytes to 800. A
     * count that went down gives 0, while lastBytes still follows it. If a read throws, the error
     * is logged and 0 is returned.
     */
    public final long takeTransferredDelta() {
        long delta = 0;
        try {
            fileName = ShareService.currentFileName;
            long totalBytesTransferred = ShareService.bytesTransferred;
            delta = totalBytesTransferred > lastBytes ? totalBytesTransferred - lastBytes : 0;
            lastBytes = totalBytesTransferred;
            totalBytes = ShareService.totalFileSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return delta;
    }

    /**
     * Returns an empty string until the service reports a positive file count, and then, for
     * example, "Total Files : (2/5)".
     */
    public final String buildFileCountText() {
        String count = "";
        try {
            if (ShareService.fileCount > 0) {
                count = "Total Files : (" + ShareService.currentFileIndex + "/" + ShareService.fileCount + ")";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public final void stopUpdates() {
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unbinds only while bound, but always clears bound, which makes the connection poll finish on
     * its next pass. A null activity throws inside the try and is only logged.
     */
    public final void unbindShareService() {
        try {
            if (bound) {
                getActivity().unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bound = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ResultHandler) {
            callback = (ResultHandler) context;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}

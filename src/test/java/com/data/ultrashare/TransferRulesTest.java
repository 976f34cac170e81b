/*
 * Checks transfer rules in isolation, without AppTest's permission setup.
 * StatusFragment.updateStatus is called directly on a fragment whose views are set by hand, and
 * the bound fragment is ticked through the main looper clock. ShareService.receiveFiles is fed a
 * hand-written stream over a loopback socket to show how saved file names are formed. SharedFile
 * lists are pushed through an Intent parcel and back.
 */
package com.data.ultrashare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.data.ultrashare.service.ShareService;

import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.parcel.SharedFile;
import app.share.ui.StatusFragment;

@RunWith(RobolectricTestRunner.class)
public class TransferRulesTest {

    private static StatusFragment statusWithViews() {
        Context context = RuntimeEnvironment.getApplication();
        StatusFragment status = new StatusFragment();
        status.fileCountView = new TextView(context);
        status.fileNameView = new TextView(context);
        // A horizontal style gives a determinate bar; an indeterminate ProgressBar ignores
        // setProgress, and the jobs read getProgress.
        status.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        return status;
    }

    @Test
    public void updateStatusEstimatesTimeAndFillsProgressBar() {
        StatusFragment status = statusWithViews();
        ShareService.transferChoice = "TYPE_RECEIVE";
        ShareService.fileCount = 0;
        ShareService.currentFileName = "b.bin";
        ShareService.totalFileSize = 1000;
        ShareService.bytesTransferred = 10;

        StatusFragment.updateStatus(status);
        // 10 and 1000 bytes both round down to 0MB, and fileCount 0 leaves the count line empty.
        // The "1 mins" matches 990 bytes left after a 10-byte gain, which is 99 seconds.
        assertEquals("\n\n0MB/0MB\n\nEstimated Time : 1 mins\n", status.fileCountView.getText().toString());
        assertEquals("Receiving file b.bin", status.fileNameView.getText().toString());
        // 10 of 1000 bytes is 1 percent.
        assertEquals(1, status.progressBar.getProgress());

        StatusFragment.updateStatus(status);
        // A second call with no new bytes yields N/A instead of a time.
        assertEquals("\n\n0MB/0MB\n\nEstimated Time : N/A\n", status.fileCountView.getText().toString());

        // A null transferChoice switches the label to "File :". Reaching 750 leaves 250 bytes
        // after a 740-byte gain, which is under one second, and the bar reads 75.
        ShareService.transferChoice = null;
        ShareService.bytesTransferred = 750;
        StatusFragment.updateStatus(status);
        assertTrue(status.fileCountView.getText().toString().endsWith("Estimated Time : 0 secs\n"));
        assertEquals("File : b.bin", status.fileNameView.getText().toString());
        assertEquals(75, status.progressBar.getProgress());
    }

    @Test
    public void boundStatusWaitsWhileTheTransferSizeIsUnknown() {
        StatusFragment status = statusWithViews();
        // The state after resetService counts as a transfer of unknown size: two seconds of ticks
        // after binding must not report Completed!.
        ShareService.resetService(Robolectric.buildService(ShareService.class).get());
        status.serviceConnection.onServiceConnected(null, Robolectric.buildService(ShareService.class).get().binder);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(status.bound);
        assertNotEquals("Completed!", status.fileNameView.getText().toString());

        // The chained assignment sets both values to 10, so the next one-second tick sees the
        // transfer finished.
        ShareService.totalFileSize = ShareService.bytesTransferred = 10;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Completed!", status.fileNameView.getText().toString());
    }

    @Test
    public void receiveFilesKeepsExtensionOrLastThreeCharacters() throws Exception {
        ShareService service = Robolectric.buildService(ShareService.class).create().get();
        ShareService.resetService(service);
        String[] names = {"report.final.pdf", "README", "ab"};
        // Port 0 takes a free port, and a backlog of 1 fits the single client. The client's writes
        // wait in the socket buffer until accept hands the server side to receiveFiles on this
        // same thread.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket out = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            DataOutputStream data = new DataOutputStream(out.getOutputStream());
            // The stream holds a count, a UTF string "3", and then for each file a long length, a
            // UTF name and that many bytes. Here each payload is the single byte 'x', three bytes
            // in all.
            data.writeInt(names.length);
            data.writeUTF("3");
            for (String name : names) {
                data.writeLong(1);
                data.writeUTF(name);
                data.write('x');
            }
            data.flush();
            service.receiveFiles(server.accept());
        }

        String[] received = new File(Environment.getExternalStorageDirectory(), "File Share").list();
        assertEquals(3, received.length);
        // Saved names are digits and dashes followed by a kept ending: ".pdf" from the last dot of
        // report.final.pdf, the last three characters "DME" of README, and all of "ab", which is
        // shorter than three characters.
        for (String ending : new String[] {"\\.pdf", "DME", "ab"}) {
            assertTrue(ending, Arrays.stream(received).anyMatch(name -> name.matches("[0-9-]+" + ending)));
        }
        // One byte per file gives 3.
        assertEquals(3, ShareService.bytesTransferred);
    }

    @Test
    public void sharedFilesSurviveTheServiceIntentParcel() {
        SharedFile byUri = new SharedFile();
        byUri.name = "photo.jpg";
        byUri.size = 42;
        byUri.uri = Uri.parse("content://media/external/images/7");
        SharedFile byPath = new SharedFile();
        byPath.name = "/sdcard/a.txt";
        byPath.size = 3;
        Intent intent = new Intent().putParcelableArrayListExtra("DOCPATHS", new ArrayList<>(Arrays.asList(byUri, byPath)));

        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The parcel is rewound before reading; otherwise createFromParcel would start at the end
        // of what was written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Without this class loader the unparcelled extras could not resolve SharedFile's CREATOR.
        copy.setExtrasClassLoader(SharedFile.class.getClassLoader());
        ArrayList<SharedFile> files = copy.getParcelableArrayListExtra("DOCPATHS");

        assertEquals("photo.jpg", files.get(0).name);
        assertEquals(42, files.get(0).size);
        assertEquals(byUri.uri, files.get(0).uri);
        assertEquals("/sdcard/a.txt", files.get(1).name);
        assertEquals(3, files.get(1).size);
        // An entry chosen by path has no URI, and it must come back as null.
        assertEquals(null, files.get(1).uri);
    }
}

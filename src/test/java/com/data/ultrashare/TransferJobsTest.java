/*
 * Drives ShareService and the activity's status screen end to end under Robolectric, with real
 * loopback sockets for the transfer. The transfer jobs start a sender and a receiver from intents,
 * poll until each stops itself, and compare the files written to the external storage "File Share"
 * folder. The status jobs fake a running service and set ShareService's static progress fields
 * before the activity is built, because the status screen reads those fields. The last job renders
 * FileAdapter rows for a parent entry, a folder and a marked file.
 */
package com.data.ultrashare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.data.ultrashare.service.ShareService;
import com.github.angads25.filepicker.widget.MaterialCheckbox;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.filepicker.adapter.FileAdapter;
import app.filepicker.model.FileItem;
import app.filepicker.model.ListConfig;
import app.filepicker.model.SelectionSet;
import app.filepicker.res.IconRes;
import app.filepicker.res.IdRes;
import app.parcel.SharedFile;

@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest extends AppTest {

    private static ShareService startService(Intent intent) {
        // buildService(...).create() does not deliver a start command, so onStartCommand is called
        // by hand with flags 0 and start id 1; the jobs expect the work to begin from that call.
        ShareService service = Robolectric.buildService(ShareService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    private static void waitFor(ShareService service) throws InterruptedException {
        // Polls every 100 ms for at most 100 rounds, about ten seconds, until the service has
        // called stopSelf. The assert after the loop turns a timeout into a failure rather than a
        // silent pass.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(100);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Another app's provider: serves each file of this machine by its path. */
    public static class FileProvider extends ContentProvider {
        static final String AUTHORITY = "other.app.files";

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The content URI is the authority followed by an absolute file path, so uri.getPath()
            // returns that path and the file is opened read only.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static Intent shareIntent(String choice, boolean owner) {
        return new Intent(RuntimeEnvironment.getApplication(), ShareService.class).putExtra("choice", choice)
                .putExtra("GROUPOWNERADDRESS", "127.0.0.1").putExtra("ISGROUPOWNER", owner);
    }

    @Test
    public void transferCopiesFilesFromSenderToGroupOwner() throws Exception {
        File dir = Files.createTempDirectory("send").toFile();
        File byPath = new File(dir, "notes.txt");
        File byUri = new File(dir, "photo.jpg");
        Files.write(byPath.toPath(), "hello over wifi".getBytes());
        Files.write(byUri.toPath(), new byte[] {1, 2, 3, 4, 5, 6, 7});
        SharedFile first = new SharedFile();
        first.name = byPath.getPath();
        // The size is recorded here as 15 bytes, the length of "hello over wifi", before the
        // append below makes the file 24 bytes long.
        first.size = byPath.length();
        // The file grows after it was chosen: its recorded size is what goes over the wire.
        Files.write(byPath.toPath(), " and more".getBytes(), StandardOpenOption.APPEND);
        SharedFile second = new SharedFile();
        second.name = "photo.jpg";
        second.size = byUri.length();
        // Only this entry carries a content URI, served by FileProvider; the first entry has none
        // and names its file by full path, while this one holds just the bare name.
        second.uri = Uri.parse("content://" + FileProvider.AUTHORITY + byUri.getPath());
        // The provider must be registered under its authority before the sender starts, or the URI
        // would not resolve.
        Robolectric.setupContentProvider(FileProvider.class, FileProvider.AUTHORITY);

        // The sender's first try finds no owner listening yet.
        ShareService sender = startService(shareIntent("TYPE_SEND", false)
                .putParcelableArrayListExtra("DOCPATHS", new ArrayList<>(Arrays.asList(first, second)))
                .putExtra("TOTALFILESIZE", first.size + second.size));
        // Waits up to 100 rounds of 10 ms until the sender's client socket exists and is closed,
        // meaning its first attempt has ended. The receiver starts only after that, so the
        // transfer can only succeed on a later attempt.
        for (int i = 0; i < 100 && (sender.clientSocket == null || !sender.clientSocket.isClosed()); i++) {
            Thread.sleep(10);
        }
        ShareService receiver = startService(shareIntent("TYPE_RECEIVE", true));
        waitFor(sender);
        waitFor(receiver);

        File[] received = new File(Environment.getExternalStorageDirectory(), "File Share").listFiles();
        // listFiles gives no fixed order, so the files are sorted by length. The 7-byte photo
        // lands at index 0 and the 15-byte text at index 1.
        Arrays.sort(received, (a, b) -> Long.compare(a.length(), b.length()));
        assertEquals(2, received.length);
        assertTrue(received[0].getName().endsWith(".jpg"));
        assertArrayEquals(Files.readAllBytes(byUri.toPath()), Files.readAllBytes(received[0].toPath()));
        assertTrue(received[1].getName().endsWith(".txt"));
        // The expected content stops at 15 bytes; the appended " and more" lies past the recorded
        // size.
        assertArrayEquals("hello over wifi".getBytes(), Files.readAllBytes(received[1].toPath()));
    }

    @Test
    public void senderWithoutListeningOwnerStopsWithoutTransfer() throws Exception {
        SharedFile file = new SharedFile();
        // The path does not matter, because no connection is ever made.
        file.name = "/no/matter";
        Intent intent = shareIntent("TYPE_SEND", false).putParcelableArrayListExtra("DOCPATHS", new ArrayList<>(List.of(file)));
        ShareService sender = Robolectric.buildService(ShareService.class, intent).create().get();
        // Lowered before onStartCommand, because the connect attempt is made from the start
        // command.
        sender.connectTimeout = 1000;
        sender.onStartCommand(intent, 0, 1);
        waitFor(sender);
        // Nothing may be counted as sent when no owner ever listened.
        assertEquals(0, ShareService.bytesTransferred);

        // A sticky restart brings no intent.
        waitFor(startService(null));
    }

    /** With ShareService running, the activity opens on the status screen by itself. */
    private MainActivity statusScreen(long done, long total) {
        // Both the running-service flag and the static fields below must be in place before setup,
        // because the first screen and its text are chosen while the activity is built. fileCount
        // 2 with index 1 gives the "(1/2)" in the expected text.
        serviceRunning(true);
        ShareService.transferChoice = "TYPE_SEND";
        ShareService.fileCount = 2;
        ShareService.currentFileIndex = 1;
        ShareService.currentFileName = "a.txt";
        ShareService.bytesTransferred = done;
        ShareService.totalFileSize = total;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void statusScreenShowsProgressThenCompletion() {
        // 3 << 20 and 10 << 20 are 3 and 10 binary megabytes, shown as 3MB/10MB. The bar shows
        // 3/10 of 100, which is 30.
        MainActivity activity = statusScreen(3 << 20, 10 << 20);

        // The expected estimates match remaining bytes divided by bytes gained since the previous
        // refresh. At first 7 MB are left after a 3 MB gain, giving 2 secs. After the move to 5
        // MB, 5 MB are left after a 2 MB gain, again 2 secs.
        assertEquals("Total Files : (1/2)\n\n3MB/10MB\n\nEstimated Time : 2 secs\n", text(activity, R.id.tv_fileCount));
        assertEquals("Sending file a.txt", text(activity, R.id.tv_filename));
        assertEquals(30, ((ProgressBar) activity.findViewById(R.id.pb_counter)).getProgress());

        ShareService.bytesTransferred = 5 << 20;
        // Advancing the main looper clock one second runs what the screen posted for that time,
        // which picks up the new byte count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Total Files : (1/2)\n\n5MB/10MB\n\nEstimated Time : 2 secs\n", text(activity, R.id.tv_fileCount));

        ShareService.bytesTransferred = 10 << 20;
        // Once bytesTransferred equals totalFileSize the screen shows Completed! and a full bar;
        // two seconds are allowed for a refresh to see it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Completed!", text(activity, R.id.tv_filename));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.pb_counter)).getProgress());
    }

    @Test
    public void closeRediscoversWhileServiceRunsElseGoesHome() {
        MainActivity activity = statusScreen(1, 2);
        // The planted group gives the Close click something to remove.
        oldGroup(activity);

        // While the service is still reported running, Close must remove the group and stop
        // ShareService.
        activity.findViewById(R.id.bt_close).performClick();
        idle();
        assertGroupRemovedAndServiceStopped(activity);

        // Once no service runs, Close returns to the first screen, and the back stack must hold
        // exactly one entry.
        serviceRunning(false);
        activity.findViewById(R.id.bt_close).performClick();
        idle();
        assertTrue(activity.isTopFragment(activity.sendReceiveFragment));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backPopsScreensFinishesOnFirstAndResumeShowsStatus() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.bt_receive).performClick();
        idle();

        // Back from the connect screen pops to the first screen without finishing the activity.
        activity.onBackPressed();
        idle();
        assertTrue(activity.isTopFragment(activity.sendReceiveFragment));
        assertFalse(activity.isFinishing());

        serviceRunning(true);
        // Pausing and resuming while the service is reported running brings up the status screen,
        // so that choice is made on resume as well as at launch.
        controller.pause().resume();
        idle();
        assertTrue(activity.isTopFragment(activity.statusFragment));

        activity.onBackPressed();
        idle();
        // The second back press must finish the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileAdapterRendersParentFolderAndFileRows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<FileItem> items = new ArrayList<>();
        String[] names = {"...", "Music", "song.mp3"};
        for (int i = 0; i < 3; i++) {
            FileItem item = new FileItem();
            item.filename = names[i];
            item.location = "/sdcard/" + names[i];
            item.directory = i < 2;
            item.time = 0;
            items.add(item);
        }
        // SelectionSet.items is a static map shared by every test. Putting song.mp3 in it makes
        // that row's checkbox render checked, and the map is cleared at the end of the job.
        SelectionSet.items.put(items.get(2).location, items.get(2));
        ListConfig config = new ListConfig();
        // With selectionType 0 the assertions below expect folders to show no mark and files to
        // show one.
        config.selectionType = 0;
        ListView list = new ListView(activity);
        list.setAdapter(new FileAdapter(items, activity, config));
        // populateItems makes Robolectric create the row views, so that getChildAt returns them.
        shadowOf(list).populateItems();

        View parent = list.getChildAt(0);
        View folder = list.getChildAt(1);
        View file = list.getChildAt(2);
        // The "..." entry renders its type field as Parent Directory instead of a date.
        assertEquals("Parent Directory", ((TextView) parent.findViewById(IdRes.ftype)).getText().toString());
        assertEquals("Music", ((TextView) folder.findViewById(IdRes.fname)).getText().toString());
        // Time 0 is the epoch; only the date prefix is compared, and what follows the comma is not
        // fixed by this test.
        assertTrue(((TextView) folder.findViewById(IdRes.ftype)).getText().toString().startsWith("Last edited:01/01/1970, "));
        assertEquals(IconRes.ic_type_folder, shadowOf(((android.widget.ImageView) folder.findViewById(IdRes.image_type)).getDrawable()).getCreatedFromResId());
        assertEquals(IconRes.ic_type_file, shadowOf(((android.widget.ImageView) file.findViewById(IdRes.image_type)).getDrawable()).getCreatedFromResId());
        // The folder's mark is INVISIBLE rather than GONE, so it still takes up its space. The
        // selected file's mark is visible and checked.
        assertEquals(View.INVISIBLE, folder.findViewById(IdRes.file_mark).getVisibility());
        MaterialCheckbox mark = file.findViewById(IdRes.file_mark);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertTrue(mark.isChecked());
        SelectionSet.items.clear();
    }
}

/*
 * Runs one Wi-Fi Direct file transfer inside a started service. onStartCommand posts a foreground
 * notification on Lollipop and later, then starts a worker thread that resets progress, reads the
 * intent extras, and opens one socket, either by connecting to the group owner or by accepting a
 * single peer. The "choice" extra then selects sendFiles or receiveFiles, which share one framing:
 * an int file count, the total size as a UTF string, then for each file a long length, a UTF name
 * and exactly that many raw bytes. Progress sits in static volatile fields, which the worker
 * updates while other code can read them. finishTransfer ends the run and stops the service.
 */
package com.data.ultrashare.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import app.parcel.SharedFile;
import app.wifi.listener.GroupActionListener;
import app.wifi.listener.WifiChannelListener;

import com.data.ultrashare.MainActivity;
import com.data.ultrashare.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Random;

public class ShareService extends Service {
  /**
   * Shared by both roles: the client connects to this port and the group owner listens on it.
   */
  public int port = 5988;
  /**
   * Milliseconds, used both as the timeout of each connect attempt and as the total budget for
   * retrying.
   */
  public int connectTimeout = 50000;

  public ShareService() {}

  @Override
  public int onStartCommand(final Intent intent, int flags, final int startId) {
    super.onStartCommand(intent, flags, startId);
    if (intent == null) {
      // A sticky restart brings no intent, so there is no transfer to resume.
      stopSelf();
      return START_NOT_STICKY;
    }
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

      // The channel id here must match setChannelId below, or the notification has no valid
      // channel on Android O and later.
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Create the NotificationChannel.
        CharSequence name = "Scanning Covid Patient";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel("channel_02", name, importance);

        NotificationManager mNotificationManager =
            getSystemService(NotificationManager.class);
        mNotificationManager.createNotificationChannel(mChannel);
      }

      Intent notificationIntent = new Intent(this, MainActivity.class);
      notificationIntent.setAction(Intent.ACTION_MAIN);
      notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      PendingIntent pendingIntent =
     PendingIntent.getActivity(ShareService.this, 0, notificationIntent, 0);

      int notificationId = 2;
      Notification.Builder builder = new Notification.Builder(this)
          .setContentTitle(getString(R.string.app_name))

          .setContentText("Sharing Files").setSmallIcon(R.mipmap.ic_launcher)
          .setContentIntent(pendingIntent);

      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        builder.setChannelId("channel_02");
      }

      Notification notification = builder.build();

      // Keeps the service in the foreground while the worker thread below runs the transfer.
      startForeground(notificationId, notification);
    }

    new Thread(new Runnable() {
      public void run() {
        // Clears any progress left from an earlier run before the new extras are read; resetState
        // also nulls transferChoice, which the next line sets again.
        resetService(ShareService.this);
        String choice = transferChoice = intent.getStringExtra("choice");
        String groupOwnerAddress = intent.getStringExtra("GROUPOWNERADDRESS");
        boolean isGroupOwner = intent.getBooleanExtra("ISGROUPOWNER", false);
        ArrayList<SharedFile> sharedFiles = null;
        try {
          // Absent on the receiving side, so sharedFiles stays null and totalFileSize stays 0
          // until the received header replaces it.
          sharedFiles = intent.getParcelableArrayListExtra("DOCPATHS");
          if (sharedFiles != null) {
            totalFileSize = intent.getLongExtra("TOTALFILESIZE", 0);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }


        // Closes sockets left from an earlier run before opening a new connection.
        closeSockets();
        try {

          // client mode
          if (!isGroupOwner) {
            if (clientSocket == null) {
              clientSocket = new Socket();
            }
            // Binding to null takes an ephemeral local port on any local address.
            clientSocket.bind(null);
            long connectStart = System.currentTimeMillis();

            // The owner may not listen yet: try again each second until connectTimeout has passed.
            while (clientSocket.isConnected() == false) {
              try {
                clientSocket.connect(new InetSocketAddress(groupOwnerAddress, port),
                    connectTimeout);

                clientSocket.setReuseAddress(true);
              } catch (Exception e) {
                e.printStackTrace();
                // A socket that failed to connect cannot be reused, so it is closed and a new one
                // is made after the pause. If the budget runs out, the loop exits with a closed
                // socket, and the stream call in sendFiles or receiveFiles throws into the catch
                // below.
                clientSocket.close();
                if (System.currentTimeMillis() - connectStart >= connectTimeout) {
                  break;
                }
                Thread.sleep(1000);
                clientSocket = new Socket();
              }

            }


          } else {
            if (serverSocket == null) {
              serverSocket = new ServerSocket(port);
            }
            serverSocket.setReuseAddress(true);
            // Blocks until one peer connects; only that single connection is used.
            clientSocket = serverSocket.accept();


            clientSocket.setReuseAddress(true);

          }


          // A missing "choice" extra makes this throw, and the catch then ends the transfer with
          // finishTransfer(true).
          if (choice.equals(TYPE_SEND)) {
            sendFiles(clientSocket, sharedFiles);

          } else {

            receiveFiles(clientSocket);

          }


        } catch (Exception e) {
          e.printStackTrace();

          // exit from service
          finishTransfer(true);
        } catch (Throwable e) {
          e.printStackTrace();

          // exit from service
          finishTransfer(true);
        }
      }
    }).start();
    // After a kill the system may restart the service with a null intent, which the check at the
    // top turns into an immediate stop.
    return START_STICKY;

  }

  /**
   * With close set, it closes the sockets and asks Wi-Fi P2P to remove the group over a fresh
   * channel. The receive and error paths pass true, and the send path passes false, so it only
   * stops.
   */
  public void finishTransfer(boolean close) {
    if (close) {
      closeSockets();
      try {
        WifiP2pManager mManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);

        Channel mChannel =
            mManager.initialize(this.getApplicationContext(), getMainLooper(),
                new WifiChannelListener(this));
        mManager.removeGroup(mChannel, new GroupActionListener(this));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    stopSelf();
  }

  public static void resetService(ShareService service) {
    service.resetState();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  public IBinder binder = new LocalBinder();

  /**
   * The client socket is closed only if it connected, and the server only if it is still open.
   * Failures are logged and swallowed, so callers go on.
   */
  public final void closeSockets() {
    try {
      if (clientSocket != null) {
        if (clientSocket.isConnected()) {
          clientSocket.close();
        }
      }

      if (serverSocket != null) {
        if (!serverSocket.isClosed()) {
          serverSocket.close();
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public static volatile String transferChoice;



  public final void receiveFiles(final Socket client) throws IOException {

    BufferedInputStream bis = new BufferedInputStream(client.getInputStream());
    DataInputStream dis = new DataInputStream(bis);

    // Reads must follow the order sendFiles writes in. The total size arrives as a decimal string,
    // so Long.parseLong throws on anything else.
    fileCount = dis.readInt();

    totalFileSize = Long.parseLong(dis.readUTF());

    for (int i = 0; i < fileCount; i++) {
      currentFileIndex = i + 1;
      long size = dis.readLong();

      String fname = dis.readUTF();

      currentFileName = fname;
      if (fname != null) {
        // Keeps only a suffix of the sender's name. "photo.jpg" becomes ".jpg", "README" with no
        // dot becomes its last three chars "DME", and a dotless name of three chars or fewer is
        // kept whole.
        int ext = fname.lastIndexOf(".");

        if (ext == -1) {
          if (fname.length() > 3) {

            ext = fname.length() - 3;

            fname = fname.substring(ext, fname.length());

          }
        } else {
          fname = fname.substring(ext, fname.length());
        }
      }
      // The stored name is the current milliseconds, a random int that may be negative, and that
      // suffix, so repeated names do not collide.
      File f = new File(Environment.getExternalStorageDirectory() + "/" +
          getString(R.string.app_name) + "/" +
          System.currentTimeMillis() + new Random().nextInt() + fname);

      File dirs = new File(f.getParent());
      if (!dirs.exists())
        dirs.mkdirs();



      FileOutputStream fos = new FileOutputStream(f);
      BufferedOutputStream out = new BufferedOutputStream(fos);


      try {
        // Reads from bis, the same buffer dis wraps, so the bytes follow the header without loss.
        // Each byte raises bytesTransferred for progress.
        for (long k = 0; k < size; k++) {

          int b = bis.read();
          if (b == -1) {
            // A sender that closes early ends the run here, and the worker's catch then calls
            // finishTransfer(true).
            throw new EOFException("Unexpected end of stream");
          }
          out.write(b);
          bytesTransferred++;
        }
      } finally {
        // Closes the file even on failure, so a partial file stays on disk.
        out.close();
      }
    }

    // Closing the stream closes the socket as well.
    bis.close();


    finishTransfer(true);


  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  public final void resetState() {

    totalFileSize = 0;

    bytesTransferred = 0;

    fileCount = 0;

    currentFileName = "";

    currentFileIndex = 0;
    transferChoice = null;// for sending or receiving

  }

  public class LocalBinder extends Binder {
    public ShareService getService() {
      return ShareService.this;
    }

  }

  /**
   * Static, so readers can poll progress without holding the service. Volatile, so the worker
   * thread's writes become visible to them.
   */
  public static volatile long totalFileSize = 0;

  public static volatile long bytesTransferred = 0;

  public static volatile int fileCount = 0;

  public static volatile String currentFileName = "";

  public static volatile int currentFileIndex = 0;


  @Override
  public void onDestroy() {
    closeSockets();
    super.onDestroy();

  }

  public ServerSocket serverSocket;
  public Socket clientSocket;

  public final void sendFiles(final Socket socket, ArrayList<SharedFile> sharedFiles) throws IOException {
    BufferedOutputStream output = new BufferedOutputStream(socket.getOutputStream());


    DataOutputStream dos = new DataOutputStream(output);
    // Write total amount of files
    fileCount = sharedFiles.size();
    dos.writeInt(fileCount);

    // Sent as a string because receiveFiles parses it with Long.parseLong; the value comes from
    // the intent extra, not from summing the sizes.
    dos.writeUTF(totalFileSize + "");

    // For each file
    for (int i = 0; i < sharedFiles.size(); i++) {
      currentFileIndex = i + 1;
      SharedFile file = sharedFiles.get(i);

      // Get file length
      long length = file.size;

      // The length comes from SharedFile.size, not from the source. A shorter source throws below,
      // and extra bytes are never sent.
      dos.writeLong(length);

      // Write filename
      currentFileName = file.name;
      dos.writeUTF(currentFileName);


      // Start sending file data

      InputStream is = null;

      // A content URI wins. Otherwise name is opened as a file path, and that same path was sent
      // above as the name, of which the receiver keeps only the suffix.
      if (file.uri != null) {
        is = getContentResolver().openInputStream(file.uri);
      } else if (file.name != null && !file.name.isEmpty()) {
        is = new FileInputStream(new File(file.name));
      } else {
        throw new FileNotFoundException("error in reading inputstream of file " +
            currentFileName);
      }

      if (is != null)
      {


        BufferedInputStream bis = new BufferedInputStream(is);

        int theByte = 0;

        // Exactly the length sent above, so the receiver stays in step with the stream.
        try {
          for (long k = 0; k < length; k++)
          {
            theByte = bis.read();
            if (theByte == -1) {
              throw new EOFException("File shorter than its recorded size");
            }
            // Writes to output, the buffer under dos, so the file bytes follow the header in
            // order.
            output.write(theByte);
            bytesTransferred++;
          }
        } finally {
          bis.close();
        }
      }


    }


    // Flushes the buffered bytes and closes the socket's stream, which ends the peer's reads.
    output.close();

    finishTransfer(false);

  }

  /**
   * Any other choice value, including a different spelling, takes the receive path.
   */
  private static final String TYPE_SEND = "TYPE_SEND";
}

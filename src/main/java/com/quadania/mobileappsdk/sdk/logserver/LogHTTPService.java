package com.quadania.mobileappsdk.sdk.logserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lw.RecordImage.FileUtils;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The log-collection service that init starts when config.log is set: it listens on PORT and
 * answers each HTTP request with the text of the log file that ZTLog writes.
 */
public class LogHTTPService extends Service {
    public static final int PORT = 18790;
    /** The log file in the app's files directory. */
    public static final String LOG_FILE = "ztsdk_log.txt";

    private ServerSocket serverSocket;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ZTLog.i("LogHTTPService", "日志服务已启动");
        // onStartCommand runs on every startService. The null check keeps a second start from
        // binding the port again.
        if (serverSocket == null) {
            try {
                // Throws IOException when PORT is already taken. serverSocket then stays null, so
                // a later start tries again.
                final ServerSocket server = new ServerSocket(PORT);
                final String path = new File(getFilesDir(), LOG_FILE).getPath();
                // Set only after the port opened.
                serverSocket = server;
                // accept blocks, so the loop runs on its own thread instead of the main thread
                // that called onStartCommand.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Ends once onDestroy closes the socket: accept throws and isClosed turns
                        // true.
                        while (!server.isClosed()) {
                            try {
                                // Requests are answered one at a time on this thread.
                                answer(server.accept(), path);
                            } catch (IOException e) {
                                // the port was closed by onDestroy, or the client went away
                            }
                        }
                    }
                }).start();
            } catch (IOException e) {
                ZTLog.e("LogHTTPService", "日志服务端口打开失败: " + e);
            }
        }
        // START_NOT_STICKY: the system does not restart the service after killing it, so
        // collection stops until startup runs again.
        return START_NOT_STICKY;
    }

    private static void answer(Socket socket, String path) throws IOException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String line;
            // the request line and headers, up to the blank line that ends them
            while ((line = reader.readLine()) != null && line.length() > 0) {
            }
            // The whole file is read into memory for each request.
            byte[] body = FileUtils.readFileBytes(path);
            // no log file yet, or it could not be read
            String status = body != null ? "200 OK" : "404 Not Found";
            if (body == null) {
                body = new byte[0];
            }
            OutputStream out = socket.getOutputStream();
            // Content-Length counts body bytes, not characters, so UTF-8 text is sized right.
            // "Connection: close" matches closing the socket after one answer.
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.write(body);
            out.flush();
        } finally {
            // The socket is closed even when reading or writing fails.
            socket.close();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (serverSocket != null) {
                // Closing makes the blocked accept throw, which ends the listener thread.
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

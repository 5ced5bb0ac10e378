/*
 * sendRequest returns at once after starting a fresh thread for each call. The worker reads the
 * whole response as UTF-8, then posts exactly one listener call through runOnUiThread, so a
 * listener may touch views but gets its answer only after the main thread reaches that post. Any
 * exception, from a malformed address to a timeout or a failed read, goes to onError and never to
 * onFinish. Nothing is shared between calls except the timeout constant.
 */
package cn.sh;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/** HTTP GET off the main thread; the body, or the failure, goes to the listener on the UI thread. */
public class HttpManage {
    /**
     * Used as two separate limits: up to 8 s to connect, and then up to 8 s for each read that
     * waits on the server.
     */
    private static final int TIMEOUT = 8000;

    public interface HttpCallbackListener {
        void onFinish(String response);

        void onError(Exception e);
    }

    public static void sendRequest(final String address, final Activity activity, final HttpCallbackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                Exception error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    // getInputStream throws for HTTP error statuses such as 404, so those
                    // responses go to onError and not onFinish.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    StringBuilder body = new StringBuilder();
                    String line;
                    // readLine drops line terminators, so a body of several lines arrives joined
                    // with no separator.
                    while ((line = reader.readLine()) != null) {
                        body.append(line);
                    }
                    reader.close();
                    response = body.toString();
                } catch (Exception e) {
                    error = e;
                }
                // Copied into finals because the inner Runnable can only capture effectively final
                // locals, and response and error are assigned inside the try.
                final String result = response;
                final Exception failure = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.onFinish(result);
                        } else {
                            listener.onError(failure);
                        }
                    }
                });
            }
        }).start();
    }
}

/*
 * All tests in the JVM share one server process, held in a static field. startServer spawns it
 * only when nothing already answers on port 8080, stopServer kills it so that the app's requests
 * fail, and a later startServer brings it back. launch builds MainActivity against that server.
 * waitFor and idle advance Robolectric's main looper while real time passes for the app's
 * background requests. row and page give the tests the views they check.
 */
package com.velmeren.prenoms;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts the replacement web service of stubs/server once for the test run, launches the app and
 * runs the main looper until the answers have arrived.
 */
public class TestApp {
    /**
     * Null when this JVM has not spawned the server, including when another process already
     * listens on 8080.
     */
    private static Process server;

    public static synchronized void startServer() throws Exception {
        if (server != null || isUp()) {
            return;
        }
        // Runs the server's source file directly with the java launcher, on port 8080 to match
        // isUp; the path and the log file are relative to the working directory.
        server = new ProcessBuilder("java", "stubs/server/PrenomServer.java", "8080")
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
        // Nothing else ends the child process between tests, so this hook kills it when the test
        // JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls at most 300 times, 100 ms apart, which is about 30 seconds. If the port never
        // opens it returns anyway, and the first waitFor fails instead.
        for (int i = 0; i < 300 && !isUp(); i++) {
            Thread.sleep(100);
        }
    }

    /** Stops the web service that startServer started, so that the app's requests fail. */
    public static synchronized void stopServer() throws Exception {
        // Requires that startServer spawned the process in this JVM. Waiting for it to exit makes
        // sure the port is closed before the caller's next request.
        server.destroy();
        server.waitFor();
        server = null;
    }

    private static boolean isUp() {
        // Any failure to connect, such as a refused connection, counts as down; any listener on
        // 8080 counts as up.
        try (Socket socket = new Socket("localhost", 8080)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Starts MainActivity as the host does and waits until the ranking has loaded. */
    public static MainActivity launch() throws Exception {
        startServer();
        // setup() takes the activity through create, start, resume and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.palmares_liste);
        // A non-empty ranking means the server's first answer has been shown.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return activity;
    }

    /**
     * Runs the main looper, a frame at a time so that views are laid out, until the condition
     * holds, for ten seconds at most.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds with a 50 ms sleep each make the ten seconds. The sleep gives background
        // threads real time to post their answers to the looper.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Runs the main looper for one frame. */
    public static void idle() {
        // idleFor moves the paused looper's clock on by 20 ms and runs everything due by then,
        // frame callbacks included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The row at a position, bound by the list's adapter as the list binds it when shown. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Builds a fresh holder of the row's view type rather than using a child of the list, so
        // that any position can be reached without scrolling.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The detail page on top of the back stack. */
    public static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container2);
    }
}

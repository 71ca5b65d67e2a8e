package com.gartatra;

import android.os.Looper;

import com.gartatra.db.DatabaseHelper;
import com.gartatra.utils.SharedPreferencesUtils;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: a fresh database for each test, the app's settings, waiting for answers that
 * arrive through the main looper, and the server stand-in (stubs/server) on the port that the pom's
 * proxy settings name.
 */
public class TestSupport {
    static final int PORT = 18461;
    private static Process server;

    /** Robolectric gives each test a new app and data folder; the shared helper must follow. */
    static void resetDatabase() throws Exception {
        Field field = DatabaseHelper.class.getDeclaredField("helper");
        field.setAccessible(true);
        DatabaseHelper helper = (DatabaseHelper) field.get(null);
        if (helper != null) {
            helper.close();
            field.set(null, null);
        }
    }

    static void setting(String key, Object value) {
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), key, value);
    }

    /** Runs the main looper until the condition holds (10 s at the most). */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Starts the stand-in once for the whole run, unless one is already listening. */
    static synchronized void startServer() throws Exception {
        if (server != null || listening()) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String gson = new File(ClassLoader.getSystemClassLoader().loadClass(Gson.class.getName())
                .getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        server = new ProcessBuilder(java, "-cp", gson, "stubs/server/PlannerServer.java", String.valueOf(PORT), "target/stub-server")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.contains("ready")) {
        }
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
    }

    static void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

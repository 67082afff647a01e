/*
 * Gives each test a fresh launch of MainActivity under Robolectric. start() first clears static
 * singletons left by earlier tests, then reports external storage as mounted, then builds and sets
 * up the activity and runs the main looper until it is idle. The ad server is kept in a static
 * field, so server() starts it only once per test JVM but sets both system properties on every
 * call.
 */
package com.torbero.puzrelicmatch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.pelmevex.adserver.StandInAdServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the app as a new process would, beside the stand-in ad server on this machine. */
public class TestApp {
    /**
     * The server binds this fixed port and both URLs name it, so anything else already holding the
     * port makes the start fail.
     */
    public static final int PORT = 18765;
    private static StandInAdServer server;

    /** The stand-in ad server the manifest's fgl.pelmevex.base_url names, with the init and metrics settings pointed at it. */
    public static StandInAdServer server() throws Exception {
        // The server is created lazily, once, and is never stopped here; later tests reuse the
        // same instance.
        if (server == null) server = StandInAdServer.start(PORT);
        System.setProperty("pelmevex.init_url", "http://localhost:" + PORT + "/init/");
        System.setProperty("pelmevex.metrics_url", "http://localhost:" + PORT + "/v2/metrics/?");
        return server;
    }

    /** Drops the singletons an earlier test left in the app's classes, as a new process would start without them. */
    public static void dropSingletons() throws Exception {
        // Lists compiled classes under target/classes relative to the working directory;
        // Files.walk throws if that folder is missing.
        Path classes = Paths.get("target", "classes");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(classes)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : files) {
            // target/classes/com/pelmevex/android/A$B.class becomes "com.pelmevex.android.A$B",
            // the binary name Class.forName expects.
            String name = classes.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
            if (!name.startsWith("com.pelmevex.android") && !name.startsWith("com.sysafen.thirdparty")) continue;
            // Passing false loads the class without running its static initialisers at this point.
            Class<?> type = Class.forName(name, false, TestApp.class.getClassLoader());
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Clears static, non-final fields typed as the class itself or a supertype of it
                // other than Object, such as a static instance of its own class; a static Object
                // or int field is kept.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType().isAssignableFrom(type)
                        && !field.getType().isPrimitive() && field.getType() != Object.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    public static ActivityController<MainActivity> start() throws Exception {
        // Runs before the activity is built, so onCreate recreates the singletons.
        dropSingletons();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs tasks posted to the main thread during setup before the controller is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }
}

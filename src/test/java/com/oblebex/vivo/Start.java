/*
 * Runs the real app under Robolectric and replays a script of bridge calls against it. After each
 * call it prints what the app produced until the app goes quiet. Extras are gathered from the
 * whole script before launch, so their position in the file doesn't matter; calls run in file
 * order.
 */
package com.oblebex.vivo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start, not a test (the plain test run leaves it out): Robolectric starts the app as a device
 * does, then this does Unity's part. Each line of the file named by -Dcalls is
 * "extra<TAB>key<TAB>value" (put on the launch intent) or "Method<TAB>arg..." (called on
 * MainActivity by name, as Unity calls it). It prints what reaches Unity, toasts, started
 * activities and return values.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private int unitySeen = 0;
    private int toastsSeen = 0;
    private MainActivity activity;

    @Test
    public void run() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<String[]> calls = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // The -1 limit keeps trailing empty fields, so "Method<TAB>" passes one empty
            // argument, and an extra with an empty value keeps that value.
            String[] fields = line.split("\t", -1);
            if (fields[0].equals("extra")) {
                launch.putExtra(fields[1], fields[2]);
            } else if (!line.isBlank()) {
                calls.add(fields);
            }
        }
        // The device's part: its data partition's free space, and the providers it starts.
        long free = RuntimeEnvironment.getApplication().getFilesDir().getUsableSpace();
        // Registers the host's usable space as available blocks. For example, 1,073,741,824 free
        // bytes at 4096-byte blocks is 262,144 blocks, so free-space calls report real numbers.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 0, 0, (int) (free / ShadowStatFs.BLOCK_SIZE));
        // Set up before the activity, so androidx startup initializers are in place when the app
        // first uses them.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.oblebex.vivo.androidx-startup");
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();
        for (String[] call : calls) {
            System.out.println("> " + String.join(" ", call));
            String[] args = Arrays.copyOfRange(call, 1, call.length);
            // Searches only MainActivity's own declared methods, private ones included, and takes
            // the first one with that name. An unknown name throws and ends the run.
            Method method = Arrays.stream(MainActivity.class.getDeclaredMethods())
                    .filter(m -> m.getName().equals(call[0])).findFirst().orElseThrow();
            method.setAccessible(true);
            // A method whose single parameter is String[], as FlyerEven's is, receives all
            // arguments as one array. Any other method gets one argument per parameter, so the
            // counts must match and every parameter must be a String.
            boolean takesArray = method.getParameterCount() == 1 && method.getParameterTypes()[0] == String[].class;
            Object result;
            try {
                // The (Object) cast stops invoke from spreading the array into separate arguments.
                result = takesArray ? method.invoke(activity, (Object) args) : method.invoke(activity, (Object[]) args);
            } catch (InvocationTargetException e) {
                // An exception thrown by the method itself is printed, and the next call runs
                // without settling first.
                System.out.println("threw " + e.getCause());
                continue;
            }
            settle();
            // Byte results, such as LoadAB's, are shown as their length and their text in the
            // default charset.
            if (result instanceof byte[]) {
                System.out.println("returned " + ((byte[]) result).length + " bytes: " + new String((byte[]) result));
            } else if (method.getReturnType() != void.class) {
                System.out.println("returned " + result);
            }
        }
    }

    /** Runs the main looper until a second passes with nothing new from the app or background work. */
    private void settle() throws InterruptedException {
        // Stops after 10 quiet rounds, about a second, or after 100 rounds, about 10 seconds,
        // whichever comes first.
        for (int quiet = 0, round = 0; quiet < 10 && round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = printNew() ? 0 : quiet + 1;
            Thread.sleep(100);
        }
    }

    private boolean printNew() {
        boolean any = false;
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        // unitySeen indexes into the whole Unity log, so each message prints once across all
        // calls.
        for (; unitySeen < unity.size(); unitySeen++, any = true) {
            System.out.println("Unity: " + unity.get(unitySeen).msg);
        }
        // Toasts are counted; when several appear between checks, only the latest one's text is
        // printed.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            any = true;
        }
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("started: " + started + " " + started.getExtras());
            any = true;
        }
        return any;
    }
}

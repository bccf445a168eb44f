// The start: does the part that Android and the game's scripts have on a device. It starts the
// config server stand-in, launches AppActivity under Robolectric as a device would, then reads
// DKUtils calls from standard input, one a line ("saveAndReportScore level1 120"; a last String
// argument takes the rest of the line), calls each static method by name as the engine's
// jsb.reflection does and prints what it returned. The main looper runs between lines with the
// clock moving in real time; the app's log (tags QTAD and cocos2d-x), its Toasts and the activities
// it starts go to standard output. It ends two seconds after the end of input.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.DKUtils;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private static final String END = "\u0000end";

    private int logsShown = 0;
    private int toastsShown = 0;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ConfigServer server = new ConfigServer(new File("stubs/config"));
        Robolectric.buildActivity(AppActivity.class).setup();

        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                    String line;
                    while ((line = in.readLine()) != null) {
                        lines.put(line);
                    }
                    lines.put(END);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        reader.setDaemon(true);
        reader.start();

        long last = System.currentTimeMillis();
        long end = Long.MAX_VALUE;
        while (last < end) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (line == END) {
                // Input often ends while the app is still starting: its answers to the last calls get two seconds.
                end = now + 2000;
            } else if (line != null && !line.trim().isEmpty()) {
                call(line.trim());
                shadowOf(Looper.getMainLooper()).idle();
            }
            printOutput();
        }
        server.stop();
    }

    private void call(String line) {
        String[] parts = line.split("\\s+", 2);
        try {
            Method method = null;
            for (Method m : DKUtils.class.getMethods()) {
                if (m.getName().equals(parts[0])) {
                    method = m;
                }
            }
            if (method == null) {
                throw new NoSuchMethodException("DKUtils." + parts[0]);
            }
            Class<?>[] types = method.getParameterTypes();
            String[] texts = parts.length > 1 ? parts[1].split("\\s+", types.length) : new String[0];
            if (texts.length != types.length) {
                throw new IllegalArgumentException(parts[0] + " takes " + types.length + " argument(s)");
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = convert(texts[i], types[i]);
            }
            Object result = method.invoke(null, args);
            if (method.getReturnType() != void.class) {
                System.out.println(result);
            }
        } catch (Exception e) {
            System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
        }
    }

    private static Object convert(String text, Class<?> type) {
        if (type == long.class) {
            return Long.parseLong(text);
        } else if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(text);
        } else if (type == float.class) {
            return Float.parseFloat(text);
        } else if (type == double.class) {
            return Double.parseDouble(text);
        }
        return text;
    }

    private void printOutput() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            if (item.tag.equals("QTAD") || item.tag.equals("cocos2d-x")) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = application.getNextStartedActivity()) != null) {
            Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("activity: " + intent.toUri(0) + (target != null ? " " + target.toUri(0) : ""));
        }
    }
}

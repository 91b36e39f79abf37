package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Shared test steps: launching the app, running the paused main looper, waiting for work on
 * other threads, and reading what the engine and analytics stand-ins print.
 */
public final class TestSupport {
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private static PrintStream original;

    private TestSupport() {
    }

    /** Launches AppActivity as Android does, with standard output recorded from here on. */
    public static AppActivity launch() {
        if (original == null) {
            original = System.out;
            final PrintStream echo = original;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    synchronized (printed) {
                        printed.write(b);
                    }
                    echo.write(b);
                }
            }, true));
        }
        clearOutput();
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String output() {
        synchronized (printed) {
            return new String(printed.toByteArray());
        }
    }

    public static void clearOutput() {
        synchronized (printed) {
            printed.reset();
        }
    }

    /** The scripts the game was handed, in order. */
    public static List<String> gameCalls() {
        List<String> calls = new ArrayList<>();
        for (String line : output().split("\n")) {
            int at = line.indexOf("[game] ");
            if (at >= 0) {
                calls.add(line.substring(at + 7).trim());
            }
        }
        return calls;
    }

    /** Whether the game was told NAME with the given argument object text, e.g. {"success":true}. */
    public static boolean gameGot(String name, String args) {
        return gameCalls().contains("cc && cc.game && cc.game.emit(\"" + name + "\"," + args + ")");
    }
}

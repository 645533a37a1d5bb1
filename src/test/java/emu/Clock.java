package emu;

import java.util.TimerTask;
import java.util.Vector;

/**
 * The platform time of the game under test. Emu loads the game with System.currentTimeMillis,
 * java.util.Timer and java.lang.Thread replaced by the members below, so nothing in the game moves
 * until a test moves it: time passes only through {@link #beat}, a timer task runs only in a beat,
 * and a thread runs to its end inside start().
 */
public final class Clock {
    /** Not 0: GameController reads a zero tick time as "not started". */
    static final long EPOCH = 1000000L;
    static long now = EPOCH;
    static final Vector timers = new Vector();

    private Clock() {
    }

    public static long currentTimeMillis() {
        return now;
    }

    /** Moves the clock on by ms, then runs every scheduled timer task once (one timer beat). */
    public static void beat(long ms) {
        now += ms;
        Object[] all = timers.toArray();
        for (int i = 0; i < all.length; i++) {
            Object[] tasks = ((Timer) all[i]).tasks.toArray();
            for (int j = 0; j < tasks.length; j++) {
                ((TimerTask) tasks[j]).run();
            }
        }
    }

    /** Moves the clock on without running any timer task. */
    public static void advance(long ms) {
        now += ms;
    }

    static void reset() {
        now = EPOCH;
        timers.removeAllElements();
    }

    /** Keeps its tasks for {@link Clock#beat}; its own thread is stopped at once. */
    public static final class Timer extends java.util.Timer {
        final Vector tasks = new Vector();

        public Timer() {
            super(true);
            super.cancel();
            timers.addElement(this);
        }

        public void schedule(TimerTask task, long delay) {
            tasks.addElement(task);
        }

        public void schedule(TimerTask task, long delay, long period) {
            tasks.addElement(task);
        }

        public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
            tasks.addElement(task);
        }

        public void cancel() {
            timers.removeElement(this);
        }
    }

    /** Runs its Runnable on the caller's thread when started. */
    public static final class Thread extends java.lang.Thread {
        public Thread(Runnable r) {
            super(r);
        }

        public void start() {
            run();
        }
    }
}

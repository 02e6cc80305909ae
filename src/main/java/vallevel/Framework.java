/*
 * Runs the app lifecycle and one game-loop thread. The constructor builds the canvas and a Game2;
 * the first startApp shows the canvas and starts run, which loads resources, starts the game, then
 * repeats update, repaint and a timed wait on lock. pause stops sounds and stamps pauseTime, which
 * makes the loop wait without a timeout until startApp resumes it through wakeLoop, and shutdown
 * ends the loop. Game updates, pause and shutdown synchronize on canvas so they do not overlap.
 * state uses 0 stopped, 1 paused, 2 running and 3 destroyed.
 */
package vallevel;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Game2;
import unnamed.GameCanvas;
import unnamed.Graphics;
import unnamed.RecordStore;
import unnamed.Resources;
import unnamed.Screen;

public final class Framework extends MIDlet implements Runnable {
    public static Framework instance = null;
    public static Display display = null;
    public static GameCanvas canvas = null;
    private static boolean loopStarted = false;
    public static Screen game = null;
    private static boolean running = true;
    private static volatile boolean wakeRequested = false;
    private static boolean destroyed = false;
    public long startTime = -1L;
    private long pauseTime = 0L;
    private int elapsed;
    public static int state = 0;
    private static final Object lock = new Object();
    public static int frameDelay = 13;
    
    /**
     * wakeRequested is set before notifying, so if the loop is not yet waiting it yields instead
     * of sleeping; the flag also stops repeated calls from notifying again until update clears it.
     */
    private static void wakeLoop() {
        if (!wakeRequested && !destroyed) {
            wakeRequested = true;
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    public static void exit() {
        shutdown();
        instance.notifyDestroyed();
    }
    
    public Framework() {
        instance = this;
        display = Display.getDisplay(this);
        loopStarted = false;
        canvas = new GameCanvas();
        canvas.midlet = this;
        state = 0;
        RecordStore.init(this);
        
        game = new Game2();
    }
    
    public static void render(Graphics g) {
        // Drawing starts only after run has called game.start.
        if (loopStarted) game.draw(g);
    }

    public final void startApp() throws MIDletStateChangeException {
        if (0 == state) { //STOPPED
            launch();
        }
        else if (1 == state) { //PAUSED
            state = 2; //RUNNING
            if (game != null) game.resume();
            // startTime shifts by the paused span so elapsed time skips the pause; a 5000 ms pause
            // moves it 5000 ms later. Clearing pauseTime lets the loop call update again, and
            // clearing wakeRequested first lets wakeLoop notify.
            startTime = startTime + (int)(System.currentTimeMillis() - pauseTime);
            pauseTime = 0L; //not paused
            wakeRequested = false;
            wakeLoop();
        }
    }
    
    private final void launch() {
        state = 2; //RUNNING
        startTime = System.currentTimeMillis(); //start
        display.setCurrent(canvas);
        (new Thread(this)).start();
    }
    
    public final void pause(boolean flag) {
        try {
            synchronized (canvas) {
                // Pausing is ignored until Game2.ready is set, and it acts only from the running
                // state.
                if (!Game2.ready) return;
                if (2 == state) {
                    wakeRequested = false;
                    Resources.stopAll();
                    if (game != null) game.pause();
                    pauseTime = System.currentTimeMillis();
                    state = 1; //PAUSED
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public final void pauseApp() {
        // An app that is already destroyed skips pausing.
        if (state == 3) return;
        pause(true);
    }
    
    private static void shutdown() {
        synchronized(canvas) {
            // State 3 makes repeated calls do nothing; setting destroyed stops wakeLoop from
            // notifying afterwards.
            if (3 != state) {
                Resources.unload();
                destroyed = true;
                running = false;
                Resources.stopAll();
                state = 3; //DESTROYED
            }
        }
    }
    
    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // destroyApp saves before shutting down, while exit calls shutdown alone.
        if (Game2.game != null) Game2.game.saveData.save();
        shutdown();
    }
    
    public final void run() {
        Resources.load();
        game.start();
        loopStarted = true;
        int delay = 0;
        try {
            while(true) {
                // While paused, delay is MAX_VALUE, which becomes wait(0) below and waits until
                // notified.
                if (0L == pauseTime) delay = update(elapsedMillis());
                else delay = Integer.MAX_VALUE;
                if (!running) break;
                //sleep until the next frame is due or a wake-up is requested
                if (!wakeRequested && delay > -1) {
                    // A delay of 0 becomes 1, because wait(0) would block until notified.
                    if (0 == delay) delay = 1;
                    else if (Integer.MAX_VALUE == delay) delay = 0;
                    synchronized(lock) {
                        lock.wait(delay);
                    }
                }
                else Thread.yield();
            }
        }
        catch (InterruptedException e) {} 
        catch (Throwable e) {}
    }

    private int update(int elapsedMillis) {
        wakeRequested = false; //didn't call wakeLoop
        int delay = 0;
        synchronized(canvas) {
            delay = game.update(elapsedMillis);
        }
        if (!destroyed) canvas.repaint();
        if (Integer.MAX_VALUE != delay) {
            // The time spent in game.update and repaint is subtracted: a request for 50 ms, with
            // the update starting at 1000 and now at 1012, leaves 38, and an overrun clamps to 0.
            delay -= elapsedMillis() - elapsedMillis;
            if (delay < 0) delay = 0;
            wakeRequested = delay <= -1;
        }
        return delay;
    }

    private int elapsedMillis() {
        // Milliseconds since startTime, cast to int.
        elapsed = (int)(System.currentTimeMillis() - startTime);
        return elapsed;
    }
}

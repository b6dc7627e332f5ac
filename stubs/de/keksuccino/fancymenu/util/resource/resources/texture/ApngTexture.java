/*
 * Stand-in for FancyMenu's ApngTexture: in place of a decoded file it is made from a list of frame
 * delays in ms and a play count (0 = forever), and really plays them on a daemon ticker thread.
 * It holds the fields and methods that the fmloopfix mixins shadow.
 */
package de.keksuccino.fancymenu.util.resource.resources.texture;

import de.keksuccino.fancymenu.util.resource.RenderableResource;

import java.util.ArrayList;
import java.util.List;

public class ApngTexture implements RenderableResource {

    protected volatile boolean maxLoopsReached;
    protected volatile List<ApngFrame> frames = new ArrayList<>();
    protected volatile ApngFrame current;
    private final int numPlays;
    private int playsDone;
    private Thread ticker;

    public ApngTexture(int numPlays, int... delaysMs) {
        for (int delayMs : delaysMs) frames.add(new ApngFrame(delayMs));
        this.current = frames.isEmpty() ? null : frames.get(0);
        this.numPlays = numPlays;
    }

    protected synchronized void startTickerIfNeeded() {
        if (ticker != null || current == null) return;
        ticker = new Thread(this::tick, "apng-ticker");
        ticker.setDaemon(true);
        ticker.start();
    }

    // Waits the current frame's delay, then moves on; after the last frame it starts over, or
    // stays there once its plays are done. It stops as soon as maxLoopsReached is set.
    private void tick() {
        while (true) {
            try {
                Thread.sleep(current.delayMs);
            } catch (InterruptedException e) {
                synchronized (this) {
                    ticker = null;
                }
                return;
            }
            synchronized (this) {
                if (maxLoopsReached) {
                    ticker = null;
                    return;
                }
                int next = frames.indexOf(current) + 1;
                if (next < frames.size()) {
                    current = frames.get(next);
                } else if (numPlays > 0 && ++playsDone >= numPlays) {
                    maxLoopsReached = true;
                } else {
                    current = frames.get(0);
                }
            }
        }
    }

    public synchronized void reset() {
        current = frames.isEmpty() ? null : frames.get(0);
        playsDone = 0;
    }

    public static class ApngFrame {

        protected final int delayMs;

        protected ApngFrame(int delayMs) {
            this.delayMs = delayMs;
        }
    }
}

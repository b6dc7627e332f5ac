/*
 * Keeps a widget's hover and normal background animations mirrored, so the opening frames of the
 * normal animation play the hover animation backwards and entering hover resumes hover from the
 * matching frame. It runs on every widget render, tracks hover state per widget in weak maps, and
 * passes each render to WallpaperCollector.tick.
 */
package com.beltelin.fmloopfix;

import com.beltelin.fmloopfix.api.ISeekableApng;

import de.keksuccino.fancymenu.util.rendering.ui.widget.CustomizableWidget;
import de.keksuccino.fancymenu.util.resource.RenderableResource;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.gui.components.AbstractWidget;

public final class ApngMirrorController {

    private static final int BREATHE_LEN = 24;

    private static final Set<Object> INITIALIZED =
        Collections.newSetFromMap(new WeakHashMap<>());

    private static final Map<Object, Boolean> LAST_HOVERED =
        Collections.synchronizedMap(new WeakHashMap<>());

    private ApngMirrorController() {}

    public static void mirror(CustomizableWidget cw, AbstractWidget w) {
        RenderableResource hover  = cw.getCustomBackgroundHoverFancyMenu();
        RenderableResource normal = cw.getCustomBackgroundNormalFancyMenu();
        if (!(hover instanceof ISeekableApng h) || !(normal instanceof ISeekableApng n)) return;

        int H = h.fmloopfix$count();
        int N = n.fmloopfix$count();
        if (H <= 1 || N <= 1) return;

        // The last BREATHE_LEN frames of the normal animation form an idle loop;
        // the frames before it mirror the hover animation in reverse.
        int loopStart = N - BREATHE_LEN;
        // Fewer than 26 normal frames leaves no idle loop, so every frame mirrors hover; this also
        // keeps the divisor loopStart - 1 at least 1. Example: N = 60 gives loopStart 36, loopEnd
        // 59 and hasLoop true, while N = 20 gives loopStart 20 and hasLoop false.
        if (loopStart < 2) loopStart = N;
        int loopEnd = N - 1;
        boolean hasLoop = loopStart + BREATHE_LEN == N;

        boolean isHov = cw.getLastHoverOrFocusStateFancyMenu();
        boolean prev = Boolean.TRUE.equals(LAST_HOVERED.get(w));
        LAST_HOVERED.put(w, isHov);

        // On the first render, hover rests on frame 0 and normal on its loop start or its last
        // mirror frame, and only the animation that matches the hover state runs.
        if (INITIALIZED.add(w)) {
            h.fmloopfix$freezeAt(0);
            if (hasLoop) {
                n.fmloopfix$freezeAt(loopStart);
                if (!isHov) n.fmloopfix$resumeForward();
            } else {
                n.fmloopfix$freezeAt(loopStart - 1);
            }
            if (isHov) h.fmloopfix$resumeForward();
            return;
        }

        if (isHov) {
            if (!prev) {
                int r = n.fmloopfix$index();
                // Maps normal's reverse position to a hover frame. Example: H = 11, loopStart = 36
                // and r = 18 give round(17/35 × 10) = 5, and the inverse below then puts normal at
                // round(0.5 × 35) = 18.
                int hf = (int) Math.round((1.0 - (double) r / (loopStart - 1)) * (H - 1));
                if (hasLoop && r >= loopStart) hf = 0;
                hf = clamp(hf, 0, H - 1);
                h.fmloopfix$freezeAt(hf);
                int nf = (int) Math.round((1.0 - (double) hf / (H - 1)) * (loopStart - 1));
                n.fmloopfix$freezeAt(clamp(nf, 0, loopStart - 1));
            }
            h.fmloopfix$resumeForward();
            int hFrame = h.fmloopfix$index();
            // Every hovered render pins normal to the mirror of hover's frame, so leaving hover
            // continues from that point.
            int nf = (int) Math.round((1.0 - (double) hFrame / (H - 1)) * (loopStart - 1));
            n.fmloopfix$freezeAt(clamp(nf, 0, loopStart - 1));
            WallpaperCollector.tick(cw, w, h, n, H, N, true);
            return;
        }

        WallpaperCollector.tick(cw, w, h, n, H, N, false);
        if (prev) {
            int hFrame = h.fmloopfix$index();
            int nf = (int) Math.round((1.0 - (double) hFrame / (H - 1)) * (loopStart - 1));
            n.fmloopfix$freezeAt(clamp(nf, 0, loopStart - 1));
        }

        int r = n.fmloopfix$index();
        // Inside the idle loop, hover stays at 0 and the loop restarts at loopStart once the index
        // leaves the range loopStart to loopEnd - 1.
        if (hasLoop && r >= loopStart) {
            h.fmloopfix$freezeAt(0);
            n.fmloopfix$resumeForward();
            int after = n.fmloopfix$index();
            if (after < loopStart || after >= loopEnd) {
                n.fmloopfix$freezeAt(loopStart);
                n.fmloopfix$resumeForward();
            }
        } else {
            n.fmloopfix$resumeForward();
            r = n.fmloopfix$index();
            if (r >= loopStart - 1) {
                h.fmloopfix$freezeAt(0);
                if (hasLoop) {
                    n.fmloopfix$freezeAt(loopStart);
                    n.fmloopfix$resumeForward();
                } else {
                    n.fmloopfix$freezeAt(loopStart - 1);
                }
            } else {
                h.fmloopfix$freezeAt((int) Math.round((1.0 - (double) r / (loopStart - 1)) * (H - 1)));
            }
        }
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}

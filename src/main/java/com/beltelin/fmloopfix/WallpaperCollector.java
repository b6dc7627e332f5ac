/*
 * Counts wallpapers earned while a widget's hover animation plays. Each hovered render adds award
 * units in proportion to elapsed time, capped at the share of the full tear still ahead when hover
 * began. Each whole unit increments a global total and a pending grant, and updates the FancyMenu
 * variable. State for each widget lives in weak maps, and reset clears everything.
 */
package com.beltelin.fmloopfix;

import com.beltelin.fmloopfix.api.ISeekableApng;

import de.keksuccino.fancymenu.customization.variables.VariableHandler;
import de.keksuccino.fancymenu.util.rendering.ui.widget.CustomizableWidget;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.gui.components.AbstractWidget;

public final class WallpaperCollector {

    private static final Map<Object, WallpaperCollectState> STATES =
        Collections.synchronizedMap(new WeakHashMap<>());

    private static final Map<Object, Boolean> LAST_HOVERED =
        Collections.synchronizedMap(new WeakHashMap<>());

    private static long totalCollected = 0L;

    private static long pendingGrant = 0L;

    private WallpaperCollector() {}

    public static long getTotalCollected() {
        return totalCollected;
    }

    public static long getPendingGrant() {
        return pendingGrant;
    }

    /**
     * Subtracts what a caller has granted, never going below zero.
     */
    public static void clearPendingGrant(long amount) {
        pendingGrant = Math.max(0L, pendingGrant - amount);
    }

    public static void reset() {
        totalCollected = 0L;
        pendingGrant = 0L;
        STATES.clear();
        LAST_HOVERED.clear();
        try {
            VariableHandler.setVariable(WallpaperSession.VARIABLE, "0");
        } catch (Throwable ignored) {}
    }

    public static void tick(CustomizableWidget cw, AbstractWidget w,
                            ISeekableApng hover, ISeekableApng normal,
                            int H, int N, boolean isHov) {
        // This map is separate from ApngMirrorController's, which that class updates before
        // calling here, so hover transitions are tracked independently.
        boolean prev = Boolean.TRUE.equals(LAST_HOVERED.get(w));
        LAST_HOVERED.put(w, isHov);

        WallpaperCollectState st = STATES.computeIfAbsent(w, k -> new WallpaperCollectState());
        long now = System.currentTimeMillis();
        int rip = hover.fmloopfix$index();
        int lastFrame = H - 1;
        int target = WallpaperTiers.targetForFullTear(cw);
        long ripMillis = hover.fmloopfix$playthroughMs();

        if (!isHov) {
            if (prev) st.resetSession();
            return;
        }

        if (!prev) {
            st.sessionStartRip = rip;
            // The cap for this session is the share of the tear still left. Example: target 5, H =
            // 11 and rip starting at 4 give 5 × 6 / 10 = 3.
            st.maxSessionAward = (float) (target * (lastFrame - rip)) / Math.max(1, lastFrame);
            st.sessionAwarded = 0f;
            st.pendingAwardUnits = 0f;
            st.lastRipIndex = rip;
            st.lastAdvanceMs = now;
            st.ripFinishedWhileHovered = rip >= lastFrame;
        }

        if (st.ripFinishedWhileHovered) return;

        // When the hover animation reaches its last frame, the rest of the cap is paid at once and
        // awarding stops until hover ends.
        if (rip >= lastFrame) {
            flushSessionRemainder(st);
            st.ripFinishedWhileHovered = true;
            st.lastAdvanceMs = now;
            st.lastRipIndex = rip;
            return;
        }

        long dt = now - st.lastAdvanceMs;
        // Gaps of 2 s or more are skipped so a pause between renders pays nothing. The rate is
        // target units per playthrough; with target 3 and 1500 ms, 500 ms adds 1 unit.
        if (dt > 0 && dt < 2000L) {
            st.pendingAwardUnits += dt * ((float) target / ripMillis);
            while (st.pendingAwardUnits >= 1f && st.sessionAwarded < st.maxSessionAward - 0.001f) {
                awardOne();
                st.sessionAwarded += 1f;
                st.pendingAwardUnits -= 1f;
            }
        }
        st.lastAdvanceMs = now;
        st.lastRipIndex = rip;
    }

    private static void flushSessionRemainder(WallpaperCollectState st) {
        // Rounds the unpaid part of the cap; for example, a 3.0 cap with 2 already paid adds 1.
        int n = Math.round(st.maxSessionAward - st.sessionAwarded);
        if (n < 0) n = 0;
        for (int i = 0; i < n; i++) {
            awardOne();
            st.sessionAwarded += 1f;
        }
        st.pendingAwardUnits = 0f;
    }

    private static void awardOne() {
        totalCollected++;
        pendingGrant++;
        try {
            VariableHandler.setVariable(WallpaperSession.VARIABLE, Long.toString(totalCollected));
        } catch (Throwable ignored) {}
    }
}

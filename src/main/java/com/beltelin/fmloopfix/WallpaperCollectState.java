/*
 * Hover-session bookkeeping for one widget in WallpaperCollector: the frame and time of the last
 * tick, the fractional award carried over, and the session's award cap and count.
 */
package com.beltelin.fmloopfix;

final class WallpaperCollectState {

    int lastRipIndex = -1;

    long lastAdvanceMs = 0L;

    float pendingAwardUnits = 0f;

    boolean ripFinishedWhileHovered = false;

    int sessionStartRip = 0;

    float maxSessionAward = 0f;

    float sessionAwarded = 0f;

    void resetSession() {
        lastRipIndex = -1;
        lastAdvanceMs = 0L;
        ripFinishedWhileHovered = false;
        sessionStartRip = 0;
        maxSessionAward = 0f;
        sessionAwarded = 0f;
    }
}

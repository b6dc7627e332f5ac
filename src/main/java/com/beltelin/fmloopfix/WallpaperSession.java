/*
 * Starts and ends a wallpaper session by resetting WallpaperCollector; at the end it also removes
 * the FancyMenu variable named by VARIABLE, ignoring errors.
 */
package com.beltelin.fmloopfix;

import de.keksuccino.fancymenu.customization.variables.VariableHandler;

public final class WallpaperSession {

    public static final String VARIABLE = "fmloopfix_wallpaper_count";

    private WallpaperSession() {}

    public static void onSessionStart() {
        WallpaperCollector.reset();
    }

    public static void onSessionEnd() {
        WallpaperCollector.reset();
        try {
            VariableHandler.removeVariable(VARIABLE);
        } catch (Throwable ignored) {}
    }
}

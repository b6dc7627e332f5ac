/*
 * Picks how many wallpapers a complete hover tear is worth from the widget's custom width.
 */
package com.beltelin.fmloopfix;

import de.keksuccino.fancymenu.util.rendering.ui.widget.CustomizableWidget;

public final class WallpaperTiers {

    public static final int SMALL = 1;
    public static final int MEDIUM = 3;
    public static final int LARGE = 5;

    private static final int MEDIUM_MIN_WIDTH = 50;
    private static final int LARGE_MIN_WIDTH = 150;

    private WallpaperTiers() {}

    public static int targetForFullTear(CustomizableWidget cw) {
        Integer customWidth = cw.getCustomWidthFancyMenu();
        // No custom width counts as 1, giving SMALL; for example, width 100 gives MEDIUM and 150
        // or more gives LARGE.
        int width = customWidth != null ? customWidth : 1;
        if (width >= LARGE_MIN_WIDTH) return LARGE;
        if (width >= MEDIUM_MIN_WIDTH) return MEDIUM;
        return SMALL;
    }
}

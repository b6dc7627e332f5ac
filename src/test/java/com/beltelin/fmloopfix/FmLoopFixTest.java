/*
 * Tests of the mod start, mirroring, wallpaper collecting, the pending grant and the session end,
 * through the mod's own joining: the mod is made and set up as Forge does, and widgets are rendered
 * by posting RenderWidgetEvent.Pre through FancyMenu's EventHandler (stand-ins), which reaches the
 * listener that the mod registered; the session end runs the mod's own shutdown hook. Frames last
 * 10 s, so the tickers never move a frame while a test runs; the tests move hover with freezeAt.
 */
package com.beltelin.fmloopfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.beltelin.fmloopfix.api.ISeekableApng;

import de.keksuccino.fancymenu.customization.variables.VariableHandler;
import de.keksuccino.fancymenu.events.widget.RenderWidgetEvent;
import de.keksuccino.fancymenu.util.event.acara.EventHandler;
import de.keksuccino.fancymenu.util.rendering.ui.widget.CustomizableWidget;
import de.keksuccino.fancymenu.util.resource.RenderableResource;
import de.keksuccino.fancymenu.util.resource.resources.texture.ApngTexture;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FmLoopFixTest {

    /**
     * Read once in startTheModAsForgeDoes, so clientSetupResetsTheWallpaperCount sees the value
     * right after setup and before any test runs.
     */
    private static String countAfterSetup;

    @BeforeAll
    static void startTheModAsForgeDoes() {
        // The count is set to "7" before the mod exists, so reading "0" afterwards cannot come
        // from a variable that was never written.
        VariableHandler.setVariable(WallpaperSession.VARIABLE, "7");
        new FmLoopFix();
        // The mod bus stub hands this event to each of its listeners, and the stub's enqueueWork
        // runs the work at once, so setup has finished when post returns.
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLClientSetupEvent());
        countAfterSetup = VariableHandler.getVariable(WallpaperSession.VARIABLE);
    }

    @BeforeEach
    void newSession() {
        // This runs before every test, so each test starts a new session; the exact counts and
        // grants asserted below rely on that.
        WallpaperSession.onSessionStart();
    }

    private static RenderableResource apng(int frames) {
        int[] delays = new int[frames];
        Arrays.fill(delays, 10_000);
        // numPlays 1 makes the stub ticker stop after one playthrough, which never ends during a
        // test.
        return new ApngTexture(1, delays);
    }

    private static ISeekableApng seek(RenderableResource resource) {
        // The cast works only because Mixin, booted by BootMixinBeforeTests before this class
        // loads, makes ApngTexture implement ISeekableApng; the stub class does not declare it.
        return (ISeekableApng) resource;
    }

    private static void render(AbstractWidget widget, boolean hovered) {
        widget.setHovered(hovered);
        // The stub EventHandler calls the listeners registered for the exact class
        // RenderWidgetEvent.Pre on this thread, so the mod has handled the render when this
        // returns.
        EventHandler.INSTANCE.postEvent(new RenderWidgetEvent.Pre(widget));
    }

    private static String count() {
        return VariableHandler.getVariable(WallpaperSession.VARIABLE);
    }

    // Renders a hovered widget until its hover, started on frame 0, reaches its last frame.
    private static AbstractWidget fullHoverTear(Integer customWidth) {
        AbstractWidget widget = AbstractWidget.customizable(customWidth, apng(11), apng(60));
        render(widget, true);
        render(widget, true);
        // Frame 10 is the last of the hover's 11 frames.
        seek(widget.getCustomBackgroundHoverFancyMenu()).fmloopfix$freezeAt(10);
        render(widget, true);
        return widget;
    }

    @Test
    void clientSetupResetsTheWallpaperCount() {
        assertEquals("0", countAfterSetup);
    }

    @Test
    void hoveredRenderPinsNormalToTheMirrorOfHover() {
        AbstractWidget widget = AbstractWidget.customizable(150, apng(11), apng(60));
        render(widget, true);
        seek(widget.getCustomBackgroundHoverFancyMenu()).fmloopfix$freezeAt(5);
        render(widget, true);
        // Hover frame 5 of 11 is expected to put the 60-frame normal on frame 18.
        assertEquals(18, seek(widget.getCustomBackgroundNormalFancyMenu()).fmloopfix$index());
    }

    @Test
    void firstRenderRestsHoverOnZeroAndNormalOnItsLoopStartOrLastFrame() {
        AbstractWidget looped = AbstractWidget.customizable(150, apng(11), apng(60));
        AbstractWidget unlooped = AbstractWidget.customizable(150, apng(11), apng(20));
        // Hover is moved to 4 before the first render to show that the first hovered render sets
        // it back to 0.
        seek(looped.getCustomBackgroundHoverFancyMenu()).fmloopfix$freezeAt(4);
        render(looped, true);
        render(unlooped, false);
        assertEquals(0, seek(looped.getCustomBackgroundHoverFancyMenu()).fmloopfix$index());
        // Both normals play once and differ only in frame count: 60 frames are expected to rest on
        // 36, and 20 frames on their last frame, 19.
        assertEquals(36, seek(looped.getCustomBackgroundNormalFancyMenu()).fmloopfix$index());
        assertEquals(19, seek(unlooped.getCustomBackgroundNormalFancyMenu()).fmloopfix$index());
    }

    @Test
    void loopingNormalWithoutIdleLoopRestsOnItsLastFrame() throws InterruptedException {
        int[] delays = new int[20];
        Arrays.fill(delays, 10_000);
        delays[18] = 1;
        // Frame 18 lasts 1 ms and frame 19 lasts 500 ms; with numPlays 0 the stub ticker would
        // wrap from 19 to 0 once those 500 ms pass.
        delays[19] = 500;
        AbstractWidget widget = AbstractWidget.customizable(150, apng(11), new ApngTexture(0, delays));
        render(widget, false);
        seek(widget.getCustomBackgroundNormalFancyMenu()).fmloopfix$freezeAt(18);
        render(widget, false);
        Thread.sleep(100);
        render(widget, false);
        // The 100 and 700 ms sleeps together pass both the 1 ms of frame 18 and the 500 ms of
        // frame 19, so a wrap to frame 0 would show by the last render.
        Thread.sleep(700);
        render(widget, false);
        assertEquals(19, seek(widget.getCustomBackgroundNormalFancyMenu()).fmloopfix$index());
        assertEquals(0, seek(widget.getCustomBackgroundHoverFancyMenu()).fmloopfix$index());
    }

    @Test
    void widgetsWithoutTwoAnimatedApngsAreLeftAlone() {
        AbstractWidget oneFrame = AbstractWidget.customizable(150, apng(1), apng(60));
        AbstractWidget noNormal = AbstractWidget.customizable(150, apng(11), null);
        seek(noNormal.getCustomBackgroundHoverFancyMenu()).fmloopfix$freezeAt(4);
        render(oneFrame, false);
        render(noNormal, true);
        // Each background is expected to keep the frame it had: 0 for the untouched normal and 4
        // for the frozen hover.
        assertEquals(0, seek(oneFrame.getCustomBackgroundNormalFancyMenu()).fmloopfix$index());
        assertEquals(4, seek(noNormal.getCustomBackgroundHoverFancyMenu()).fmloopfix$index());
    }

    @Test
    void hoverReachingItsLastFramePaysTheRestOfTheCap() {
        fullHoverTear(150);
        // Width 150 is tier 5, so a full tear from hover frame 0 sets the count to 5 and collects
        // 5.
        assertEquals("5", count());
        assertEquals(5, WallpaperCollector.getTotalCollected());
    }

    @Test
    void hoverEnteredLaterResumesFromTheMatchingFrameWithASmallerCap() {
        AbstractWidget widget = AbstractWidget.customizable(150, apng(11), apng(60));
        ISeekableApng hover = seek(widget.getCustomBackgroundHoverFancyMenu());
        render(widget, false);
        seek(widget.getCustomBackgroundNormalFancyMenu()).fmloopfix$freezeAt(21);
        render(widget, true);
        // Normal frame 21 is expected to resume hover at frame 4, not 0.
        assertEquals(4, hover.fmloopfix$index());
        hover.fmloopfix$freezeAt(10);
        render(widget, true);
        // The tear starts at hover frame 4 instead of 0, so reaching the last frame is expected to
        // count 3 rather than the 5 that width 150 gives.
        assertEquals("3", count());
    }

    @Test
    void widthTiersChangeAt50And150() {
        Integer[] widths = {null, 49, 50, 149, 150};
        // Each edge is checked on both sides: no width and 49 give 1, 50 and 149 give 3, and 150
        // gives 5.
        int[] targets = {1, 1, 3, 3, 5};
        for (int i = 0; i < widths.length; i++) {
            // customizable() returns a subclass that implements CustomizableWidget, so the cast
            // holds; the backgrounds are null because only the width is read.
            CustomizableWidget widget = (CustomizableWidget) AbstractWidget.customizable(widths[i], null, null);
            assertEquals(targets[i], WallpaperTiers.targetForFullTear(widget), "width " + widths[i]);
        }
    }

    @Test
    void clearingThePendingGrantLowersItButNeverBelowZero() {
        fullHoverTear(50);
        // Width 50 is tier 3, so the full tear leaves a pending grant of 3.
        assertEquals(3, WallpaperCollector.getPendingGrant());
        WallpaperCollector.clearPendingGrant(2);
        assertEquals(1, WallpaperCollector.getPendingGrant());
        // Clearing 5 from 1 is expected to stop at 0 rather than go to -4.
        WallpaperCollector.clearPendingGrant(5);
        assertEquals(0, WallpaperCollector.getPendingGrant());
    }

    @Test
    @SuppressWarnings("unchecked")
    void theShutdownHookEndsTheSession() throws ReflectiveOperationException {
        fullHoverTear(150);
        // The JDK keeps registered shutdown hooks in this private static map, keyed by the hook
        // thread.
        Field hooks = Class.forName("java.lang.ApplicationShutdownHooks").getDeclaredField("hooks");
        // Since JDK 16 this needs java.lang opened to the test code, otherwise it throws
        // InaccessibleObjectException.
        hooks.setAccessible(true);
        ((Map<Thread, Thread>) hooks.get(null)).keySet().stream()
            .filter(hook -> hook.getName().equals("fmloopfix-wallpaper-reset"))
            .findFirst().orElseThrow().run();
        // The hook was run() on this thread rather than started, so it has finished before these
        // asserts and still stays registered for JVM exit.
        assertEquals(0, WallpaperCollector.getTotalCollected());
        assertEquals(0, WallpaperCollector.getPendingGrant());
        // The result is null because the hook removes the variable instead of setting it to "0".
        assertNull(count());
    }
}

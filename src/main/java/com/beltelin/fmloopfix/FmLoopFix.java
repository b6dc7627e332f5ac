/*
 * Mod entry point: on client setup it resets the wallpaper count and hooks widget rendering, so
 * every customizable widget is passed to ApngMirrorController.mirror before it draws.
 */
package com.beltelin.fmloopfix;

import de.keksuccino.fancymenu.customization.variables.VariableHandler;
import de.keksuccino.fancymenu.events.widget.RenderWidgetEvent;
import de.keksuccino.fancymenu.util.event.acara.EventHandler;
import de.keksuccino.fancymenu.util.rendering.ui.widget.CustomizableWidget;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("fmloopfix")
public class FmLoopFix {

    public FmLoopFix() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::onClientSetup);
        // The shutdown hook runs at JVM exit, resetting the count and removing its variable.
        Runtime.getRuntime().addShutdownHook(
            new Thread(WallpaperSession::onSessionEnd, "fmloopfix-wallpaper-reset"));
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            WallpaperSession.onSessionStart();
            registerMirrorHook();
        });
    }

    private static void registerMirrorHook() {
        try {
            // Sets the variable to 0 so it exists before any award; failures are ignored so that
            // the listener is still registered.
            VariableHandler.setVariable(WallpaperSession.VARIABLE, "0");
        } catch (Throwable ignored) {}

        EventHandler.INSTANCE.registerListener(event -> {
            if ((Object) event instanceof RenderWidgetEvent.Pre pre) {
                AbstractWidget w = pre.getWidget();
                if (w instanceof CustomizableWidget cw) {
                    ApngMirrorController.mirror(cw, w);
                }
            }
        }, RenderWidgetEvent.Pre.class);
    }
}

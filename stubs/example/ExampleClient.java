/*
 * The start: an example client that does Minecraft's and Forge's part for fmloopfix through the
 * stand-ins in stubs/. It boots the Mixin stand-in, starts the mod as Forge does, then renders one
 * widget with APNG hover and normal backgrounds along a hover timeline, one render per character,
 * and prints a line after each. At the end it grants part of the collected wallpapers and returns;
 * at JVM exit the mod's shutdown hook ends the session.
 * Arguments: WIDTH HOVER_FRAMES NORMAL_FRAMES FRAME_MS TIMELINE GRANT (WIDTH "-" for no custom width).
 */
package example;

import com.beltelin.fmloopfix.FmLoopFix;
import com.beltelin.fmloopfix.WallpaperCollector;
import com.beltelin.fmloopfix.WallpaperSession;
import com.beltelin.fmloopfix.api.ISeekableApng;

import de.keksuccino.fancymenu.customization.variables.VariableHandler;
import de.keksuccino.fancymenu.events.widget.RenderWidgetEvent;
import de.keksuccino.fancymenu.util.event.acara.EventHandler;
import de.keksuccino.fancymenu.util.resource.RenderableResource;
import de.keksuccino.fancymenu.util.resource.resources.texture.ApngTexture;

import java.util.Arrays;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.MixinHost;

public final class ExampleClient {

    public static void main(String[] args) throws InterruptedException {
        MixinHost.boot("fmloopfix.mixins.json");
        if (args.length == 0) args = "150 11 60 50 000001111111111111111000000000 2".split(" ");
        Integer width = args[0].equals("-") ? null : Integer.valueOf(args[0]);
        int frameMs = Integer.parseInt(args[3]);
        String timeline = args[4];

        new FmLoopFix();
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLClientSetupEvent());

        RenderableResource hover = new ApngTexture(1, delays(Integer.parseInt(args[1]), frameMs));
        RenderableResource normal = new ApngTexture(1, delays(Integer.parseInt(args[2]), frameMs));
        AbstractWidget widget = AbstractWidget.customizable(width, hover, normal);
        ISeekableApng h = (ISeekableApng) hover;
        ISeekableApng n = (ISeekableApng) normal;

        for (char c : timeline.toCharArray()) {
            widget.setHovered(c == '1');
            EventHandler.INSTANCE.postEvent(new RenderWidgetEvent.Pre(widget));
            System.out.printf("hovered %c  hover %2d/%d  normal %2d/%d  count %s%n", c,
                h.fmloopfix$index(), h.fmloopfix$count(), n.fmloopfix$index(), n.fmloopfix$count(),
                VariableHandler.getVariable(WallpaperSession.VARIABLE));
            Thread.sleep(frameMs);
        }

        System.out.println("collected " + WallpaperCollector.getTotalCollected()
            + ", pending grant " + WallpaperCollector.getPendingGrant());
        WallpaperCollector.clearPendingGrant(Long.parseLong(args[5]));
        System.out.println("pending grant after granting " + args[5] + ": " + WallpaperCollector.getPendingGrant());
    }

    private static int[] delays(int frames, int frameMs) {
        int[] delays = new int[frames];
        Arrays.fill(delays, frameMs);
        return delays;
    }
}

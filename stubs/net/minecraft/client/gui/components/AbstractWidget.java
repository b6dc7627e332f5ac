/*
 * Stand-in for Minecraft's AbstractWidget. A widget holds a custom width (null when none is set),
 * the hover and normal backgrounds, and the hover state that the host sets before each render. In
 * the game FancyMenu makes every widget a CustomizableWidget; here customizable() makes it one.
 */
package net.minecraft.client.gui.components;

import de.keksuccino.fancymenu.util.rendering.ui.widget.CustomizableWidget;
import de.keksuccino.fancymenu.util.resource.RenderableResource;

public abstract class AbstractWidget {

    private Integer customWidth;
    private RenderableResource hoverBackground;
    private RenderableResource normalBackground;
    private volatile boolean hovered;

    public static AbstractWidget customizable(Integer customWidth, RenderableResource hoverBackground,
                                              RenderableResource normalBackground) {
        AbstractWidget widget = new Customizable();
        widget.customWidth = customWidth;
        widget.hoverBackground = hoverBackground;
        widget.normalBackground = normalBackground;
        return widget;
    }

    public void setHovered(boolean hovered) {
        this.hovered = hovered;
    }

    public RenderableResource getCustomBackgroundHoverFancyMenu() {
        return hoverBackground;
    }

    public RenderableResource getCustomBackgroundNormalFancyMenu() {
        return normalBackground;
    }

    public boolean getLastHoverOrFocusStateFancyMenu() {
        return hovered;
    }

    public Integer getCustomWidthFancyMenu() {
        return customWidth;
    }

    private static final class Customizable extends AbstractWidget implements CustomizableWidget {
    }
}

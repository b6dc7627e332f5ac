/*
 * Stand-in for FancyMenu's CustomizableWidget: the customization that a widget carries.
 */
package de.keksuccino.fancymenu.util.rendering.ui.widget;

import de.keksuccino.fancymenu.util.resource.RenderableResource;

public interface CustomizableWidget {

    RenderableResource getCustomBackgroundHoverFancyMenu();

    RenderableResource getCustomBackgroundNormalFancyMenu();

    boolean getLastHoverOrFocusStateFancyMenu();

    Integer getCustomWidthFancyMenu();
}

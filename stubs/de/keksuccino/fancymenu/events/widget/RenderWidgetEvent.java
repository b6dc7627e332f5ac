/*
 * Stand-in for FancyMenu's RenderWidgetEvent: Pre is posted before a widget renders.
 */
package de.keksuccino.fancymenu.events.widget;

import net.minecraft.client.gui.components.AbstractWidget;

public class RenderWidgetEvent {

    public static class Pre {

        private final AbstractWidget widget;

        public Pre(AbstractWidget widget) {
            this.widget = widget;
        }

        public AbstractWidget getWidget() {
            return widget;
        }
    }
}

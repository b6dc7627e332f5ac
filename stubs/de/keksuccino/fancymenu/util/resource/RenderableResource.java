/*
 * Stand-in for FancyMenu's RenderableResource: anything a widget can draw as its background.
 */
package de.keksuccino.fancymenu.util.resource;

public interface RenderableResource {
}

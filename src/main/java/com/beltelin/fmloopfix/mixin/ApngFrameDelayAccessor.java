/*
 * Exposes each APNG frame's delayMs field so the texture mixin can add up the frame delays into
 * one playthrough length.
 */
package com.beltelin.fmloopfix.mixin;

import de.keksuccino.fancymenu.util.resource.resources.texture.ApngTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ApngTexture.ApngFrame.class)
public interface ApngFrameDelayAccessor {

    @Accessor("delayMs")
    int fmloopfix$getDelayMs();

}

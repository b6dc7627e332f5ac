/*
 * Lets callers read an APNG's frame count and position, freeze it on one frame, resume it, and get
 * its playthrough length.
 */
package com.beltelin.fmloopfix.api;

/**
 * Implemented onto {@link de.keksuccino.fancymenu.util.resource.resources.texture.ApngTexture}
 * by {@link com.beltelin.fmloopfix.mixin.ApngTextureMixin}.
 */
public interface ISeekableApng {

    int fmloopfix$count();

    int fmloopfix$index();

    void fmloopfix$resumeForward();

    void fmloopfix$freezeAt(int index);

    long fmloopfix$playthroughMs();

}

/*
 * Adds seeking to ApngTexture through its shadowed frame list, current frame and loop-limit flag.
 * Freezing sets maxLoopsReached and pins current. Resuming and reset clear the flag and call
 * startTickerIfNeeded. Each method copies the volatile fields into locals first, so a single call
 * works on one list and one frame.
 */
package com.beltelin.fmloopfix.mixin;

import com.beltelin.fmloopfix.api.ISeekableApng;

import de.keksuccino.fancymenu.util.resource.resources.texture.ApngTexture;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ApngTexture.class)
public abstract class ApngTextureMixin implements ISeekableApng {

    @Shadow
    protected volatile boolean maxLoopsReached;

    @Shadow
    protected volatile List<ApngTexture.ApngFrame> frames;

    @Shadow
    protected volatile ApngTexture.ApngFrame current;

    @Shadow
    protected abstract void startTickerIfNeeded();

    /**
     * Runs after reset finishes, so an earlier loop limit no longer blocks playback.
     */
    @Inject(method = "reset", at = @At("TAIL"), remap = false)
    private void fmloopfix$allowReplay(CallbackInfo ci) {
        this.maxLoopsReached = false;
        this.startTickerIfNeeded();
    }

    @Override
    public int fmloopfix$count() {
        List<ApngTexture.ApngFrame> f = this.frames;
        return f == null ? 0 : f.size();
    }

    @Override
    public int fmloopfix$index() {
        List<ApngTexture.ApngFrame> f = this.frames;
        ApngTexture.ApngFrame c = this.current;
        if (f == null || c == null) return 0;
        // A current frame that is missing from the list maps to 0, the same result as having no
        // frames.
        int i = f.indexOf(c);
        return i < 0 ? 0 : i;
    }

    @Override
    public void fmloopfix$resumeForward() {
        List<ApngTexture.ApngFrame> f = this.frames;
        if (f == null || f.isEmpty()) return;
        // With 5 frames, index 4 stays frozen, while index 2 restarts playback.
        if (this.fmloopfix$index() < f.size() - 1) {
            this.maxLoopsReached = false;
            this.startTickerIfNeeded();
        }
    }

    @Override
    public long fmloopfix$playthroughMs() {
        List<ApngTexture.ApngFrame> f = this.frames;
        // With no frames, one second is returned. Math.max turns an all-zero delay total into 1,
        // so the result is never 0.
        if (f == null || f.isEmpty()) return 1000L;
        long total = 0L;
        for (ApngTexture.ApngFrame fr : f) {
            total += ((ApngFrameDelayAccessor) fr).fmloopfix$getDelayMs();
        }
        return Math.max(1L, total);
    }

    @Override
    public void fmloopfix$freezeAt(int index) {
        List<ApngTexture.ApngFrame> f = this.frames;
        if (f == null || f.isEmpty()) return;
        // Out-of-range indexes are clamped. With 3 frames, -2 becomes 0 and 7 becomes 2.
        if (index < 0) index = 0;
        if (index >= f.size()) index = f.size() - 1;
        this.maxLoopsReached = true;
        this.current = f.get(index);
    }

}

/*
 * Tests of the seekable APNG: FancyMenu's ApngTexture (stand-in) as an ISeekableApng once
 * Mixin has applied ApngTextureMixin and ApngFrameDelayAccessor.
 */
package com.beltelin.fmloopfix.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beltelin.fmloopfix.api.ISeekableApng;

import de.keksuccino.fancymenu.util.resource.resources.texture.ApngTexture;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

class ApngTextureMixinTest {

    private static boolean within2s(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 200 tries, about 2 s, then checks once more so that the
        // result reflects the condition at return.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        return condition.getAsBoolean();
    }

    @Test
    void freezeAtClampsAndIndexFollows() {
        // Four 40 ms frames, played forever (numPlays 0).
        ISeekableApng apng = (ISeekableApng) new ApngTexture(0, 40, 40, 40, 40);
        assertEquals(4, apng.fmloopfix$count());
        apng.fmloopfix$freezeAt(2);
        assertEquals(2, apng.fmloopfix$index());
        apng.fmloopfix$freezeAt(-3);
        assertEquals(0, apng.fmloopfix$index());
        // Out-of-range frames clamp: -3 gives 0 and 9 gives 3, the last of four.
        apng.fmloopfix$freezeAt(9);
        assertEquals(3, apng.fmloopfix$index());
    }

    @Test
    void playthroughIsTheSumOfTheFrameDelaysAndNeverZero() {
        assertEquals(100, ((ISeekableApng) new ApngTexture(0, 10, 20, 70)).fmloopfix$playthroughMs());
        // 10 + 20 + 70 = 100 ms; an empty texture gives 1000, and two 0 ms frames give 1 instead
        // of 0.
        assertEquals(1000, ((ISeekableApng) new ApngTexture(0)).fmloopfix$playthroughMs());
        assertEquals(1, ((ISeekableApng) new ApngTexture(0, 0, 0)).fmloopfix$playthroughMs());
    }

    @Test
    void resumeForwardPlaysOnFromAnInnerFrameButLeavesTheLastFrozen() throws InterruptedException {
        ISeekableApng apng = (ISeekableApng) new ApngTexture(0, 20, 20, 20, 20);
        apng.fmloopfix$freezeAt(1);
        apng.fmloopfix$resumeForward();
        assertTrue(within2s(() -> apng.fmloopfix$index() > 1));
        apng.fmloopfix$freezeAt(3);
        apng.fmloopfix$resumeForward();
        // 200 ms is ten frame lengths, so staying on frame 3 shows that the last frame neither
        // plays on nor wraps.
        Thread.sleep(200);
        assertEquals(3, apng.fmloopfix$index());
    }

    @Test
    void resetLiftsTheLoopLimitAndPlaysAgain() throws InterruptedException {
        ApngTexture texture = new ApngTexture(1, 20, 20, 20);
        ISeekableApng apng = (ISeekableApng) texture;
        apng.fmloopfix$freezeAt(2);
        // The stub's reset only rewinds to frame 0 and zeroes the plays done; the test expects
        // play to go on past frame 0 even though frame 2, the last of a single play, had been
        // frozen.
        texture.reset();
        assertTrue(within2s(() -> apng.fmloopfix$index() > 0));
    }
}

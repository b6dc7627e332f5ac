/*
 * Test helper: boots the Mixin stand-in when the JUnit launcher session opens, before any test
 * class is discovered, so ApngTexture is first loaded with the mod's mixins applied.
 */
package com.beltelin.fmloopfix;

import net.minecraftforge.fml.loading.MixinHost;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public class BootMixinBeforeTests implements LauncherSessionListener {

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        MixinHost.boot("fmloopfix.mixins.json");
    }
}

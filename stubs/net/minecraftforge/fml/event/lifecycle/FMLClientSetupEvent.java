/*
 * Stand-in for Forge's FMLClientSetupEvent: the work a mod enqueues runs at once.
 */
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent {

    public void enqueueWork(Runnable work) {
        work.run();
    }
}

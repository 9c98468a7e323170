/*
 * Mod entry point: registers the server config spec and subscribes RestartEvents' static handlers
 * to the game event bus, through which commands and ticks reach RestartManager.
 */
package net.talnebex.saferestart;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(SafeRestart.MODID)
public class SafeRestart {
    public static final String MODID = "safe_restart";
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    public SafeRestart(IEventBus modEventBus) {
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.SERVER, SRConfig.SPEC);
        // Registering the class rather than an instance picks up only its static @SubscribeEvent
        // methods.
        NeoForge.EVENT_BUS.register(RestartEvents.class);
    }
}

// Stand-in for Minecraft's title timings packet, in ticks.
package net.minecraft.network.protocol.game;

public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {}

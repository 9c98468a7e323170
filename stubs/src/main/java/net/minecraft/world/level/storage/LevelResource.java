// Stand-in for Minecraft's named folder inside a world.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {}

// Stand-in for Minecraft's Raid: a village raid that raiders take part in.
package net.minecraft.world.entity.raid;

public class Raid {
}

// Stand-in for Minecraft's SoundEvents: the vanilla sound events DropVision offers.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent PLAYER_LEVELUP = register("entity.player.levelup");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("entity.experience_orb.pickup");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("block.amethyst_block.chime");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = register("ui.toast.challenge_complete");
    public static final SoundEvent TOTEM_USE = register("item.totem.use");
    public static final SoundEvent ANVIL_LAND = register("block.anvil.land");
    public static final SoundEvent ENDER_DRAGON_GROWL = register("entity.ender_dragon.growl");
    public static final SoundEvent WITHER_SPAWN = register("entity.wither.spawn");

    private SoundEvents() {
    }

    /**
     * Only builds the event; Minecraft also adds each one to the sound-event registry.
     */
    private static SoundEvent register(String path) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(path));
    }
}

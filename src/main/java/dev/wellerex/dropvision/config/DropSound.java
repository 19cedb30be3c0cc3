/*
 * Lists the drop alert sounds, each with a display label. soundEvent() maps eight of them to
 * built-in game sound events, while CUSTOM stands for an imported OGG file, which callers detect
 * with custom().
 */
package dev.wellerex.dropvision.config;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public enum DropSound {
    LEVEL_UP("Level Up"),
    EXPERIENCE_ORB("Experience Orb"),
    AMETHYST_CHIME("Amethyst Chime"),
    CHALLENGE_COMPLETE("Challenge Complete"),
    TOTEM("Totem"),
    ANVIL("Anvil"),
    DRAGON_GROWL("Dragon Growl"),
    WITHER_SPAWN("Wither Spawn"),
    CUSTOM("Imported OGG");

    private final String label;

    DropSound(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    /**
     * Callers must check custom() first, because CUSTOM has no built-in event and throws
     * IllegalStateException here.
     */
    public SoundEvent soundEvent() {
        return switch (this) {
            case LEVEL_UP -> SoundEvents.PLAYER_LEVELUP;
            case EXPERIENCE_ORB -> SoundEvents.EXPERIENCE_ORB_PICKUP;
            case AMETHYST_CHIME -> SoundEvents.AMETHYST_BLOCK_CHIME;
            case CHALLENGE_COMPLETE -> SoundEvents.UI_TOAST_CHALLENGE_COMPLETE;
            case TOTEM -> SoundEvents.TOTEM_USE;
            case ANVIL -> SoundEvents.ANVIL_LAND;
            case DRAGON_GROWL -> SoundEvents.ENDER_DRAGON_GROWL;
            case WITHER_SPAWN -> SoundEvents.WITHER_SPAWN;
            case CUSTOM -> throw new IllegalStateException("Imported sounds do not use a vanilla SoundEvent");
        };
    }

    public boolean custom() {
        return this == CUSTOM;
    }

}

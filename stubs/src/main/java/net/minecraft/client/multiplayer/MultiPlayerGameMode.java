// Stand-in for Minecraft's MultiPlayerGameMode: the player's attack, mining and use actions.
// The server decides what they do, so each only reports the action to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.PiercingWeapon;

public class MultiPlayerGameMode {
    private BlockPos destroyBlockPos;

    /**
     * Empty in this stub, whereas Minecraft sends the attack to the server.
     */
    public void attack(Player player, Entity target) {
    }

    public boolean startDestroyBlock(BlockPos pos, Direction direction) {
        destroyBlockPos = pos;
        return true;
    }

    public boolean continueDestroyBlock(BlockPos pos, Direction direction) {
        if (!pos.equals(destroyBlockPos)) {
            return startDestroyBlock(pos, direction);
        }
        return true;
    }

    /**
     * The result depends only on whether the hand is empty, whereas Minecraft also sends a use
     * packet to the server.
     */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        return player.getItemBySlot(hand == InteractionHand.MAIN_HAND
                ? net.minecraft.world.entity.EquipmentSlot.MAINHAND
                : net.minecraft.world.entity.EquipmentSlot.OFFHAND).isEmpty()
                ? InteractionResult.PASS
                : InteractionResult.SUCCESS;
    }

    public void piercingAttack(PiercingWeapon weapon) {
    }
}

// Stand-in for Forge's interaction events (the host can't be had here).
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private final BlockPos pos;

    public PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos) {
        super(player);
        this.hand = hand;
        this.pos = pos;
    }

    public InteractionHand getHand() { return hand; }
    public BlockPos getPos() { return pos; }
    public Level getLevel() { return getEntity().m_9236_(); }

    public static class RightClickBlock extends PlayerInteractEvent {
        /**
         * Only the block-use result is kept; Forge's event also has a useItem result.
         */
        private Event.Result useBlock = Event.Result.DEFAULT;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos) { super(player, hand, pos); }

        public Event.Result getUseBlock() { return useBlock; }
        public void setUseBlock(Event.Result useBlock) { this.useBlock = useBlock; }
    }
}

// Stand-in for Minecraft's living entity (the host can't be had here): effects and held items.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);

    protected LivingEntity(Level level, UUID uuid, String name) { super(level, uuid, name); }

    /** addEffect; a new effect is shown to the entity as the client would see it. */
    public boolean m_7292_(MobEffectInstance effect) {
        // Replaces outright; the real one merges with an existing effect or may refuse.
        if (effects.put(effect.m_19544_(), effect) == null) m_213846_(Component.m_237113_("(effect) " + effect.m_19544_()));
        return true;
    }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) { return hands.getOrDefault(hand, ItemStack.f_41583_); }
    /** getMainHandItem */
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) { hands.put(hand, stack); }
}

package com.example.factions.client;

import com.example.factions.Factions;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Holds the keybindings for the Factions mod.
 */
@Mod.EventBusSubscriber(modid = Factions.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class KeyBindings {

    // This is the core object for our keybinding. It tells the game:
    // - What the translation key is (for the name in the controls menu).
    // - The conflict context (IN_GAME means it only works when not in a menu).
    // - The type of input (KEYSYM means keyboard).
    // - The default key code that activates it (44 is the comma key).
    // - The category in the controls menu.
    public static final KeyMapping TOGGLE_CHUNK_BORDERS = new KeyMapping(
            "key.factions.toggle_chunk_borders",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            44, // Default key for our new keybinding
            "key.category.factions"
    );

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_CHUNK_BORDERS);
    }
}

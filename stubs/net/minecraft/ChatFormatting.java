// Stand-in for Minecraft's chat formats (the host can't be had here).
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY, BLUE, GREEN, AQUA, RED,
    LIGHT_PURPLE, YELLOW, WHITE, OBFUSCATED(true), BOLD(true), STRIKETHROUGH(true), UNDERLINE(true), ITALIC(true), RESET;

    private final boolean isFormat;

    ChatFormatting() { this(false); }
    ChatFormatting(boolean isFormat) { this.isFormat = isFormat; }

    /** getByName: the format of that name in any case, or null. */
    public static ChatFormatting m_126657_(String name) {
        if (name == null) return null;
        for (ChatFormatting format : values()) {
            // Real lookup also drops non-letters: "darkblue" matches there only.
            if (format.name().equals(name.toUpperCase(Locale.ROOT))) return format;
        }
        return null;
    }

    /** isFormat: a style such as bold rather than a colour. */
    public boolean m_126661_() { return isFormat; }
}

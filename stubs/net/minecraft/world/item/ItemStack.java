// Stand-in for Minecraft's item stack (the host can't be had here).
package net.minecraft.world.item;

/**
 * An empty stack's item reads null here; Minecraft gives air.
 */
public class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(null);

    private final Item item;
    private int count;

    public ItemStack(Item item) {
        this.item = item;
        this.count = item == null ? 0 : 1;
    }

    /** isEmpty */
    public boolean m_41619_() { return item == null || count <= 0; }
    /** getItem */
    public Item m_41720_() { return m_41619_() ? null : item; }
    /** is */
    public boolean m_150930_(Item other) { return m_41720_() == other; }
    /** shrink */
    public void m_41774_(int amount) { count -= amount; }
}

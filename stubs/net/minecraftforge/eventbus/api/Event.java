// Stand-in for Forge's event base class (the host can't be had here).
package net.minecraftforge.eventbus.api;

public class Event {
    /**
     * Any event cancels here; Forge throws unless the event is cancelable.
     */
    private boolean canceled;

    public boolean isCanceled() { return canceled; }
    public void setCanceled(boolean canceled) { this.canceled = canceled; }

    public enum Result { DENY, DEFAULT, ALLOW }
}

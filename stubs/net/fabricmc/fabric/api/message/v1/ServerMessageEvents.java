// Stand-in for Fabric API (not served by Maven Central): only the members Buildmancer calls.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3222;
import net.minecraft.class_7471;

public final class ServerMessageEvents {
    private ServerMessageEvents() {}

    /** Asked before a player's chat line is broadcast; any listener answering false stops it. The
     *  message parameters, unused by Buildmancer, are passed as null. */
    public static final Event<AllowChatMessage> ALLOW_CHAT_MESSAGE = new Event<>();

    @FunctionalInterface
    public interface AllowChatMessage {
        boolean allowChatMessage(class_7471 message, class_3222 sender, Object params);
    }
}

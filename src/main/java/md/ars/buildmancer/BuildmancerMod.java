package md.ars.buildmancer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Buildmancer (server-side core).
 *
 * <p>The server samples the terrain around the build site and APPLIES the plan the backend returns
 * as Minecraft {@code /fill} / {@code /setblock} commands, drip-fed over ticks.
 */
public class BuildmancerMod implements ModInitializer {
	public static final String MOD_ID = "buildmancer";
	public static final Logger LOG = LoggerFactory.getLogger("Buildmancer");

	@Override
	public void onInitialize() {
		BuildmancerConfig.load();

		// Command registration.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
				BuildmancerCommand.register(dispatcher));

		// Drip-feed the plan application, a bounded number of generated commands per tick.
		ServerTickEvents.END_SERVER_TICK.register(PlanApplier::tick);
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> PlanApplier.clear());
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
				BuildmancerCommand.forget(handler.method_32311().method_5667()));

		// Hand each chat message to the command handler; its result decides whether the message is sent.
		ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) ->
				BuildmancerCommand.onChat(sender, message.method_44862()));

		LOG.info("Buildmancer ready — backend {} (ops/tick {})",
				BuildmancerConfig.backendUrl(), BuildmancerConfig.opsPerTick());
	}
}

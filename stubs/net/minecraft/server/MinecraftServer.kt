// Stand-in for the Minecraft server, with an in-memory MongoDB.
package net.minecraft.server

import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend
import io.github.mg138.player.database.Main
import net.fabricmc.fabric.api.networking.v1.PacketSender
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.minecraft.server.network.ServerPlayNetworkHandler

class MinecraftServer : PacketSender {
	init {
		MongoServer(MemoryBackend()).bind("localhost", 27017)
		Main.onInitialize()
	}

	/**
	 * Runs the task at once on the caller's thread, whereas Minecraft queues tasks from other
	 * threads.
	 */
	fun execute(task: Runnable) = task.run()

	fun join(uuid: String) = ServerPlayNetworkHandler(uuid, this).also { handler ->
		ServerPlayConnectionEvents.JOIN.forEach { it(handler, this, this) }
	}

	fun leave(handler: ServerPlayNetworkHandler) = ServerPlayConnectionEvents.DISCONNECT.forEach { it(handler, this) }
}

fun main() {
	val server = MinecraftServer()
	val players = HashMap<String, ServerPlayNetworkHandler>()
	generateSequence(::readLine).forEach { line ->
		val uuid = line.substringAfter(' ')
		when (line.substringBefore(' ')) {
			"join" -> players.putIfAbsent(uuid, server.join(uuid))
			"leave" -> players.remove(uuid)?.let(server::leave)
		}
	}
}

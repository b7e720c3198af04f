// Stand-in for the Minecraft server: it starts an in-memory MongoDB and the mod, and turns typed lines into players joining and leaving.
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

	fun execute(task: Runnable) = task.run()

	fun join(uuid: String) = ServerPlayNetworkHandler(uuid).also { handler ->
		ServerPlayConnectionEvents.JOIN.listeners.forEach { it(handler, this, this) }
	}

	fun leave(uuid: String) {
		val handler = ServerPlayNetworkHandler(uuid)
		ServerPlayConnectionEvents.DISCONNECT.listeners.forEach { it(handler, this) }
	}
}

fun main() {
	val server = MinecraftServer()
	generateSequence(::readLine).forEach { line ->
		val uuid = line.substringAfter(' ')
		when (line.substringBefore(' ')) {
			"join" -> server.join(uuid)
			"leave" -> server.leave(uuid)
		}
	}
}

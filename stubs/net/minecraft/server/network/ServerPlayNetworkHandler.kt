// Stand-in for Minecraft's player and its connection.
package net.minecraft.server.network

import net.minecraft.server.MinecraftServer
import net.minecraft.text.LiteralText

class ServerPlayerEntity(val uuid: String)

class ServerPlayNetworkHandler(uuid: String, val server: MinecraftServer) {
	val player = ServerPlayerEntity(uuid)
	var disconnectReason: LiteralText? = null

	/**
	 * Unlike Minecraft, this fires the disconnect listeners immediately.
	 */
	fun disconnect(reason: LiteralText) {
		disconnectReason = reason
		println(reason.string)
		server.leave(this)
	}
}

// Stand-in for Minecraft's player and its connection.
package net.minecraft.server.network

import net.minecraft.text.LiteralText

class ServerPlayerEntity(val uuid: String)

class ServerPlayNetworkHandler(uuid: String) {
	val player = ServerPlayerEntity(uuid)
	var disconnectReason: LiteralText? = null

	fun disconnect(reason: LiteralText) {
		disconnectReason = reason
		println(reason)
	}
}

// Stand-in for Fabric API's connection events.
package net.fabricmc.fabric.api.networking.v1

import net.minecraft.server.MinecraftServer
import net.minecraft.server.network.ServerPlayNetworkHandler

interface PacketSender

/**
 * Unlike Fabric's Event, this is a plain list that callers iterate themselves.
 */
class Event<T> : ArrayList<T>() {
	fun register(listener: T) = add(listener)
}

object ServerPlayConnectionEvents {
	val JOIN = Event<(ServerPlayNetworkHandler, PacketSender, MinecraftServer) -> Unit>()
	val DISCONNECT = Event<(ServerPlayNetworkHandler, MinecraftServer) -> Unit>()
}

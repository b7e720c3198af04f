/*
 * Drives joins and leaves through the stub server and in-memory MongoDB as the load and save
 * callback, expecting duplicate logins refused, saved data reloaded and a bare record rejected.
 */
package io.github.mg138.player.database.network

import com.mongodb.client.MongoCollection
import net.fabricmc.fabric.api.networking.v1.PacketSender
import net.minecraft.server.MinecraftServer
import net.minecraft.server.network.ServerPlayNetworkHandler
import org.bson.Document
import org.junit.Assert.assertEquals
import org.junit.Test

class PlayerJoinEventTest : DataLoadCallback {
	private var loaded: Document? = null

	override fun onLoad(doc: Document, handler: ServerPlayNetworkHandler, sender: PacketSender, server: MinecraftServer) {
		loaded = doc
	}

	override fun onSave(data: MongoCollection<Document>, doc: Document, handler: ServerPlayNetworkHandler, server: MinecraftServer) {
		doc.append("saved", true)
	}

	@Test
	fun joinAndLeave() {
		val server = MinecraftServer()
		PlayerJoinEvent.registerCallback(this)
		// A null reason means the join was accepted.
		fun join(uuid: String) = server.join(uuid).also { Thread.sleep(1000) }.disconnectReason?.string

		val first = server.join("a")
		assertEquals("Logged in already!", join("a"))
		assertEquals("Logged in already!", join("a"))
		server.leave(first)
		assertEquals(null, join("a"))
		// Passes only if the document marked in onSave comes back through onLoad.
		assertEquals(true, loaded?.getBoolean("saved"))

		// A record holding only a uuid should fail to load.
		PlayerJoinEvent.data.insertOne(Document("uuid", "b"))
		assertEquals("Data read error!", join("b"))
	}
}

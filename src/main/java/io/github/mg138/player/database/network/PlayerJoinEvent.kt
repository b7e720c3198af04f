/*
 * Keeps each player's MongoDB document, keyed by UUID string, in step with their connection, and
 * uses an "online" flag to refuse a second concurrent login. On join, the document is fetched or
 * created and marked online, the handler is added to sessions, and the callbacks receive the
 * document on the server thread. On disconnect, the callbacks fill a fresh offline document that
 * replaces the stored one.
 */
package io.github.mg138.player.database.network

import com.mongodb.client.MongoCollection
import com.mongodb.client.model.Filters
import com.mongodb.client.model.IndexOptions
import com.mongodb.client.model.Indexes
import com.mongodb.client.model.Updates
import io.github.mg138.player.database.Main
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import net.fabricmc.fabric.api.networking.v1.PacketSender
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.minecraft.server.MinecraftServer
import net.minecraft.server.network.ServerPlayNetworkHandler
import net.minecraft.text.LiteralText
import org.bson.Document

object PlayerJoinEvent {
	private val callbacks: MutableList<DataLoadCallback> = ArrayList()

	/**
	 * With a parallelism of one, join and disconnect jobs run one at a time, so the plain HashSet
	 * and the read-then-set of the online flag are not touched concurrently.
	 */
	private val io = Dispatchers.IO.limitedParallelism(1)

	/**
	 * Holds only the handlers whose join passed the online check.
	 */
	private val sessions = HashSet<ServerPlayNetworkHandler>()

	internal fun registerCallback(callback: DataLoadCallback) {
		callbacks.add(callback)
	}

	private val database = Main.mongoClient.getDatabase(Main.databaseConfig.name)

	internal val data = database.getCollection("data")

	const val ONLINE_KEY = "online"
	const val UUID_KEY = "uuid"

	// Loads the player's document, creating an offline entry if none exists yet.
	private fun getPlayerData(uuid: String): Document {
		val found = data.find(Filters.eq(UUID_KEY, uuid)).first()
		return if (found == null) {
			offlineState(uuid).also { data.insertOne(it) }
		} else {
			found
		}
	}

	private fun offlineState(uuid: String): Document =
		Document(UUID_KEY, uuid).append(ONLINE_KEY, false)

	private fun onPlayerDisconnect(handler: ServerPlayNetworkHandler, server: MinecraftServer) {
		val uuid = handler.player.uuid.toString()
		GlobalScope.launch(io) {
			// A rejected duplicate login never entered sessions, so its disconnect leaves the
			// first session's data and online flag alone.
			if (!sessions.remove(handler)) return@launch
			try {
				val doc = offlineState(uuid)
				for (callback in callbacks) {
					callback.onSave(data, doc, handler, server)
				}
				// Replaces the whole stored document, so any field a callback did not put into doc
				// is dropped.
				data.replaceOne(Filters.eq(UUID_KEY, uuid), doc)
			} catch (e: Exception) {
				e.printStackTrace()
			} finally {
				// Runs even when a callback or the replace throws, so a failed save still clears
				// the online flag.
				data.updateOne(Filters.eq(UUID_KEY, uuid), Updates.set(ONLINE_KEY, false))
			}
		}
	}

	private fun onPlayerJoin(
		handler: ServerPlayNetworkHandler,
		sender: PacketSender,
		server: MinecraftServer,
	) {
		val uuid = handler.player.uuid.toString()
		GlobalScope.launch(io) {
			try {
				// The unique index stops the insert in getPlayerData from creating a second
				// document for the same uuid.
				data.createIndex(Indexes.ascending(UUID_KEY), IndexOptions().unique(true))
				val doc = getPlayerData(uuid)
				// The callbacks get this copy, read before the update below, so they see online as
				// false.
				val online: Boolean = doc.getBoolean(ONLINE_KEY)

				if (online) {
					handler.disconnect(LiteralText("Logged in already!"))
					return@launch
				}

				data.updateOne(Filters.eq(UUID_KEY, uuid), Updates.set(ONLINE_KEY, true))
				sessions.add(handler)

				// Callbacks run on the server thread.
				server.execute {
					for (callback in callbacks) {
						callback.onLoad(doc, handler, sender, server)
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
				handler.disconnect(LiteralText("Data read error!"))
			}
		}
	}

	fun register() {
		ServerPlayConnectionEvents.JOIN.register(::onPlayerJoin)

		ServerPlayConnectionEvents.DISCONNECT.register(::onPlayerDisconnect)
	}
}

interface DataLoadCallback {
	fun onLoad(doc: Document, handler: ServerPlayNetworkHandler, sender: PacketSender, server: MinecraftServer)

	fun onSave(data: MongoCollection<Document>, doc: Document, handler: ServerPlayNetworkHandler, server: MinecraftServer)
}

/*
 * Loads MongoDB settings from a properties file, creates one shared client when Main is first
 * accessed, and registers join handling when the mod initializes.
 */
package io.github.mg138.player.database

import com.mongodb.client.MongoClients
import io.github.mg138.player.database.network.PlayerJoinEvent
import java.io.File
import java.util.Properties
import net.fabricmc.api.ModInitializer

class DatabaseConfig(file: File) {
	/**
	 * A missing file leaves the properties empty, so the defaults below apply.
	 */
	private val properties = Properties().apply { if (file.exists()) file.reader().use(::load) }
	val uri = properties.getProperty("uri", "mongodb://localhost:27017")
	val name = properties.getProperty("name", "player_database")
}

object Main : ModInitializer {
	val databaseConfig = DatabaseConfig(File("config/player_database.properties"))
	val mongoClient = MongoClients.create(databaseConfig.uri)

	override fun onInitialize() {
		PlayerJoinEvent.register()
	}
}

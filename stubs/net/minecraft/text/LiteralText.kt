// Stand-in for Minecraft's LiteralText.
package net.minecraft.text

class LiteralText(val string: String)

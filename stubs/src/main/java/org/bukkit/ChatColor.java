// Stand-in for the server API: chat colours written as the section sign and a code.
package org.bukkit;

public enum ChatColor {
	DARK_GREEN('2'), DARK_RED('4'), GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), YELLOW('e'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public static String stripColor(String text) {
		return text == null ? null : text.replaceAll("\u00A7.", "");
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}

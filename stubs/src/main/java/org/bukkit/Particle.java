// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit;

public enum Particle {
	CRIT, NOTE, HEART, REDSTONE, SPELL, ENCHANTMENT_TABLE, FLAME;

	public static class DustOptions {
		private final Color color;
		private final float size;

		public DustOptions(Color color, float size) {
			this.color = color;
			this.size = size;
		}

		public Color getColor() {
			return color;
		}

		public float getSize() {
			return size;
		}
	}
}

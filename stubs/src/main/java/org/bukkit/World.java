// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit;

public interface World {
	void spawnParticle(Particle particle, double x, double y, double z, int count);

	<T> void spawnParticle(Particle particle, double x, double y, double z, int count, T data);
}

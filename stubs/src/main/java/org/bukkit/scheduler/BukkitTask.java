// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.scheduler;

public interface BukkitTask {
	void cancel();
}

// Stand-in for a Bukkit server: loads a plug-in through its plugin.yml and plays the host's part from a console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
	public final List<String> output = new ArrayList<>();
	public final CommandSender console = new Sender("CONSOLE", true);
	private final Map<String, OnlinePlayer> players = new HashMap<>();
	private final Map<Method, Listener> handlers = new LinkedHashMap<>();
	private final List<Task> tasks = new ArrayList<>();
	private final Map<String, World> worlds = new HashMap<>();
	private final Logger logger = Logger.getAnonymousLogger();
	private final Map<String, Object> description;
	private final Plugin plugin;
	private long now;

	public StandInServer(ClassLoader loader) throws ReflectiveOperationException {
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				print("[" + record.getLevel() + "] " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		Bukkit.setServer(this);
		description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		plugin = (Plugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		URLClassLoader jar = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StandInServer.class.getClassLoader());
		StandInServer server = new StandInServer(jar);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !(line = line.trim()).equals("stop");) {
			String[] words = line.split("\\s+");
			switch (words[0]) {
				case "join" -> server.join(words[1], words.length > 2 && words[2].equals("op"));
				case "quit" -> server.quit(words[1]);
				case "move" -> server.move(words[1], Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), words.length > 5 ? words[5] : "world");
				case "tick" -> server.tick(Integer.parseInt(words[1]));
				case "" -> {
				}
				default -> {
					CommandSender sender = line.startsWith("/") ? server.console : server.getPlayer(words[0]);
					if (sender == null) {
						server.print(words[0] + " is not online.");
					} else {
						server.dispatch(sender, line.substring(line.indexOf('/') + 1));
					}
				}
			}
		}
		server.stop();
	}

	public Player join(String name, boolean op) {
		OnlinePlayer player = new OnlinePlayer(name, op);
		players.put(name.toLowerCase(), player);
		fire(new PlayerJoinEvent(player));
		return player;
	}

	public void quit(String name) {
		fire(new PlayerQuitEvent(players.remove(name.toLowerCase())));
	}

	public void move(String name, double x, double y, double z, String world) {
		OnlinePlayer player = players.get(name.toLowerCase());
		player.location = new Location(x, y, z);
		player.world = worlds.computeIfAbsent(world, Place::new);
	}

	public void dispatch(CommandSender sender, String line) {
		String[] words = line.split("\\s+");
		Map<String, Object> declared = declared("commands", words[0]);
		if (declared == null) {
			sender.sendMessage("Unknown command.");
			return;
		}
		Command command = new Command(words[0], (String) declared.get("usage"));
		try {
			if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
				// Bukkit sends nothing for an empty usage and splits it at line breaks; this stub
				// sends it as one message either way.
				sender.sendMessage(command.getUsage().replace("<command>", words[0]));
			}
		} catch (RuntimeException e) {
			print("[SEVERE] /" + line + ": " + e);
		}
	}

	public void tick(int count) {
		for (int i = 0; i < count; i++) {
			now++;
			for (Task task : new ArrayList<>(tasks)) {
				if (!task.cancelled && task.next <= now) {
					task.next += task.period;
					task.runnable.run();
				}
			}
			tasks.removeIf(task -> task.cancelled);
		}
	}

	public void stop() {
		plugin.onDisable();
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				handlers.put(method, listener);
			}
		}
	}

	private void fire(Object event) {
		handlers.forEach((method, listener) -> {
			if (method.getParameterTypes()[0].isInstance(event)) {
				try {
					method.invoke(listener, event);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	@Override
	public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
		Task task = new Task();
		task.runnable = runnable;
		task.next = now + delay;
		task.period = period;
		tasks.add(task);
		return task;
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> declared(String section, String name) {
		return (Map<String, Object>) ((Map<String, Object>) description.get(section)).get(name);
	}

	private boolean permitted(String name, boolean op) {
		Map<String, Object> permission = declared("permissions", name);
		// Only true, op and not op grant anything; other defaults Bukkit accepts, such as isop or
		// notop, deny here.
		return switch (String.valueOf(permission == null ? "op" : permission.getOrDefault("default", "op"))) {
			case "true" -> true;
			case "op" -> op;
			case "not op" -> !op;
			default -> false;
		};
	}

	private void print(String line) {
		output.add(line);
		System.out.println(line);
	}

	private static class Task implements BukkitTask {
		Runnable runnable;
		long next, period;
		boolean cancelled;

		@Override
		public void cancel() {
			cancelled = true;
		}
	}

	private class Sender implements CommandSender {
		private final String name;
		private final boolean op;

		Sender(String name, boolean op) {
			this.name = name;
			this.op = op;
		}

		@Override
		public void sendMessage(String message) {
			print("[" + name + "] " + message.replaceAll("\u00A7.", ""));
		}

		@Override
		public boolean hasPermission(String permission) {
			return permitted(permission, op);
		}

		@Override
		public String getName() {
			return name;
		}
	}

	private class Place implements World {
		private final String name;

		Place(String name) {
			this.name = name;
		}

		@Override
		public void spawnParticle(Particle particle, double x, double y, double z, int count) {
			spawnParticle(particle, x, y, z, count, null);
		}

		@Override
		public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, T data) {
			String line = "[" + name + "] " + particle + " " + x + " " + y + " " + z + " x" + count;
			if (data instanceof Particle.DustOptions dust) {
				Color colour = dust.getColor();
				line += " dust " + colour.getRed() + "," + colour.getGreen() + "," + colour.getBlue() + " size " + dust.getSize();
			}
			print(line);
		}
	}

	private class OnlinePlayer extends Sender implements Player {
		private Location location = new Location(0, 64, 0);
		private World world = worlds.computeIfAbsent("world", Place::new);

		OnlinePlayer(String name, boolean op) {
			super(name, op);
		}

		@Override
		public World getWorld() {
			return world;
		}

		@Override
		public Location getLocation() {
			return location;
		}
	}
}

/*
 * Gives each online player a particle trail that a command can switch on or off, recolour and
 * retype, for themselves or, with permission, for another named player. Three maps keyed by Player
 * hold the on flag, dust colour and particle type; joining seeds defaults and quitting removes the
 * entries. Turning a trail on starts a repeating scheduler task that reads those maps every tick
 * and spawns one particle at the player's position. That task cancels itself once the flag is
 * false or the entry is gone. The command handler edits the maps only with replace, so it relies
 * on the join handler having created each entry first.
 */
package com.teldezo.particles;

import java.util.HashMap;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Particle;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Being both plugin and listener lets onEnable register this same instance for the join and quit
 * events.
 */
public class Main extends JavaPlugin implements Listener {
	
	Logger log = Bukkit.getLogger();
	
	/**
	 * Trail flag per player; a missing key, after the player quits, is what makes a running trail
	 * task cancel itself.
	 */
	HashMap<Player, Boolean> particles_on = new HashMap<Player, Boolean>();
	/**
	 * Dust colour per player, read only when the type is REDSTONE; set to red on join.
	 */
	HashMap<Player, Color> particles_colour = new HashMap<Player, Color>();
	/**
	 * Particle type per player; set to REDSTONE on join and changed only through particleParse.
	 */
	HashMap<Player, Particle> particles_type = new HashMap<Player, Particle>();
	
	@Override
	public void onEnable() {
		// Registers this instance's event handlers; without it onJoin never runs, the maps stay
		// empty and the later replace calls change nothing.
		this.getServer().getPluginManager().registerEvents(this, this);
		log.info("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
		log.info("@@@                                       @@@");
		log.info("@@@    LOADED ROBIN'S PARTICLES PLUGIN    @@@");
		log.info("@@@                                       @@@");
		log.info("@@@     Please enjoy responsibly! <3      @@@");
		log.info("@@@                                       @@@");
		log.info("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
		log.info("                   v0.3.3                    ");
	}
	
	@Override
	public void onDisable() {
		log.info("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
		log.info("@@@                                       @@@");
		log.info("@@@   UNLOADED ROBIN'S PARTICLES PLUGIN   @@@");
		log.info("@@@                                       @@@");
		log.info("@@@   Thank you for using my plugin! <3   @@@");
		log.info("@@@                                       @@@");
		log.info("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
	}
	
	/* When a player joins.
	 */
	@EventHandler public void onJoin(PlayerJoinEvent event) {
		// Seeds all three maps because onCommand only uses replace, which does nothing for a key
		// that is absent.
		particles_on.put(event.getPlayer(), false);
		particles_colour.put(event.getPlayer(), Color.RED);
		particles_type.put(event.getPlayer(), Particle.REDSTONE);
	}
	
	/* When a player quits.
	 */
	@EventHandler public void onQuit(PlayerQuitEvent event) {
		// Removing the flag makes any running trail task read null on its next tick and cancel.
		particles_on.remove(event.getPlayer());
		particles_colour.remove(event.getPlayer());
		particles_type.remove(event.getPlayer());
	}
	
	/* Parses a Particle datatype from a string value.
	 * @param sender The command sender.
	 * @param particle_name The string deciding the value of the Particle to parse.
	 * @return The related Particle datatype.
	 */
	public Particle particleParse(CommandSender sender, String particle_name) {
		// Matches case-insensitively against six names and reports the result to the sender; any
		// other string falls back to REDSTONE, so the caller always gets a usable type, e.g.
		// "HEART" gives HEART while "flame" gives REDSTONE.
		if (particle_name.equalsIgnoreCase("crit")) {
			sender.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Set particle type to: Crit.");
			return Particle.CRIT;
		} else if (particle_name.equalsIgnoreCase("note")) {
			sender.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Set particle type to: Note.");
			return Particle.NOTE;
		} else if (particle_name.equalsIgnoreCase("heart")) {
			sender.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Set particle type to: Heart.");
			return Particle.HEART;
		} else if (particle_name.equalsIgnoreCase("redstone")) {
			sender.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Set particle type to: Redstone.");
			return Particle.REDSTONE;
		} else if (particle_name.equalsIgnoreCase("spell")) {
			sender.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Set particle type to: Spell.");
			return Particle.SPELL;
		} else if (particle_name.equalsIgnoreCase("enchantment")) {
			sender.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Set particle type to: Enchantment.");
			// The name "enchantment" maps to the ENCHANTMENT_TABLE particle.
			return Particle.ENCHANTMENT_TABLE;
		} else {
			sender.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Invalid particle type. Set particle type back to: Redstone.");
			return Particle.REDSTONE;
		}
	}
	
	/* Runs when a command is used.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Shared by both colour branches and read only after all three values parse.
		int r, g, b;
		// Returning false from onCommand makes Bukkit show the command's usage text.
		if (args.length == 0) {
			sender.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Incorrect usage.");
			return false;
		}
		
		/* Used for the "player" command.
		 */
		if (args[0].equalsIgnoreCase("player") && sender.hasPermission("particles.players")) {
			// Bukkit.getPlayer gives null for a name with no matching online player, and
			// instanceof is false for null, so unknown names are rejected here.
			if (args.length < 3 || !(Bukkit.getPlayer(args[1]) instanceof Player)) {
				sender.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Incorrect usage.");
				return false;
			}
			Player target_player = Bukkit.getPlayer(args[1]);
			// "type" with no fourth argument fails this test and ends in the final else.
			if (args[2].equalsIgnoreCase("type") && args.length > 3) {
				particles_type.replace(target_player, particleParse(sender, args[3]));
				return true;
			} else if (args[2].equalsIgnoreCase("on")) {
				// Refusing a second enable keeps two timer tasks from running for the same player.
				if (particles_on.get(target_player) == true) {
					sender.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + target_player.getName() + "'s Particles are already enabled.");
					return false;
				}
				particles_on.replace(target_player, true);
				sender.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Enabled " + target_player.getName() + "'s trail.");
				// The task starts after 5 ticks and then runs every tick; each run re-reads the
				// maps, so later colour or type changes show up on the next tick.
				new BukkitRunnable() {
					@Override
					public void run() {
						// Null means the player quit and the entries were removed, so the task
						// stops itself.
						if (particles_on.get(target_player) == null) {
							this.cancel();
						} else if (particles_on.get(target_player) == true) {
							if (particles_type.get(target_player) == Particle.REDSTONE) {
								// REDSTONE needs DustOptions; it takes the stored colour at size
								// 2.
								Particle.DustOptions dust = new Particle.DustOptions(particles_colour.get(target_player), 2);
								target_player.getWorld().spawnParticle(Particle.REDSTONE, target_player.getLocation().getX(), target_player.getLocation().getY(), target_player.getLocation().getZ(), 1, dust);
							} else {
								target_player.getWorld().spawnParticle(particles_type.get(target_player), target_player.getLocation().getX(), target_player.getLocation().getY(), target_player.getLocation().getZ(), 1);
							}
						} else {
							// The flag was set false by "off"; the task ends here, which is why
							// each "on" schedules a fresh one.
							this.cancel();
						}
					}
				}.runTaskTimer(this, 5, 1);
				return true;
			} else if (args[2].equalsIgnoreCase("off")) {
				particles_on.replace(target_player, false);
				sender.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Disabled " + target_player.getName() + "'s trail.");
				return true;
			} else if (args[2].equalsIgnoreCase("colour")) {
				// Missing arguments surface as ArrayIndexOutOfBoundsException and non-numbers as
				// NumberFormatException; both lead to the usage message.
				try {
					r = Integer.parseInt(args[3]);
					g = Integer.parseInt(args[4]);
					b = Integer.parseInt(args[5]);
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					sender.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Incorrect usage.");
					r = 255;
					g = 0;
					b = 0;
					return false;
				}
				// Each channel must lie in 0 to 255, the range Color.fromRGB takes; e.g. "colour
				// 300 0 0" is rejected here.
				if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) {
					sender.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Incorrect usage.");
					return false;
				}
				sender.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Changed " + target_player.getName() + "'s trail colour.");
				particles_colour.replace(target_player, Color.fromRGB(r, g, b));
				return true;
			} else {
				sender.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Incorrect usage.");
				return false;
			}
			
		/* Verify if the sender is a player, since only players can run the commands below.
		 */
		} else if (!(sender instanceof Player)) {
			// Everything below casts the sender to Player, so senders that are not players stop
			// here.
			sender.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Incorrect usage. Command is for player usage only.");
			return false;
		}
		
		/* Used for the "type" commands.
		 */
		Player plr = (Player) sender;
		// Without an argument, "type" skips this branch and ends in the generic error.
		if (args[0].equalsIgnoreCase("type") && args.length > 1 && plr.hasPermission("particles.type")) {
			particles_type.replace(plr, particleParse(sender, args[1]));
			return true;
		} else if (args[0].equalsIgnoreCase("types") && plr.hasPermission("particles.type")) {
			sender.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Types of particles: Crit, note, heart, redstone, spell, and enchantment.");
			return true;
		}
		
		/* Used for the "help" command.
		 */
		if (args[0].equalsIgnoreCase("help") && plr.hasPermission("particles.help")) {
			// The listed commands mirror the branches of this method, including the player
			// subcommands that need particles.players.
			plr.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Particles' Help Menu:");
			plr.sendMessage("> /particles on/off      to enable/disable your particle trail.");
			plr.sendMessage("> /particles colour [R G B]      to change the colour of your particle trail. RGB values must be an integer between 0 and 255.");
			plr.sendMessage("> /particles type [TYPE]      to change the type of particle.");
			plr.sendMessage("> /particles types      to list the types of particle.");
			plr.sendMessage("> /particles player [PLAYER_NAME] on/off      to toggle another player's trail.");
			plr.sendMessage("> /particles player [PLAYER_NAME] colour R G B      to change the colour of another player's redstone trail.");
			plr.sendMessage("> /particles player [PLAYER_NAME] type [TYPE]      to change the type of another player's particle.");
			return true;
			
		/* Used for the "colour" command for the player.
		 */
		} else if (args[0].equalsIgnoreCase("colour") && plr.hasPermission("particles.colour")) {
			// Same parsing and range rules as the colour branch for another player; the colour
			// affects only REDSTONE trails.
			try {
				r = Integer.parseInt(args[1]);
				g = Integer.parseInt(args[2]);
				b = Integer.parseInt(args[3]);
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				plr.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Incorrect usage.");
				r = 255;
				g = 0;
				b = 0;
				return false;
			}
			if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) {
				plr.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Incorrect usage.");
				return false;
			}
			sender.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Colour changed.");
			particles_colour.replace(plr, Color.fromRGB(r, g, b));
			return true;
			
		/* Used for the "on" command, for the player.
		 */
		} else if (args[0].equalsIgnoreCase("on") && plr.hasPermission("particles.enable")) {
			// Same guard as above, so one player never has two trail tasks at once.
			if (particles_on.get(plr) == true) {
				plr.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Your particles already enabled.");
				return false;
			}
			particles_on.replace(plr, true);
			plr.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Particles enabled.");
			// Same per-tick task as in the player branch, bound to the sender instead of a named
			// target.
			new BukkitRunnable() {
				@Override
				public void run() {
					if (particles_on.get(plr) == null) {
						this.cancel();
					} else if (particles_on.get(plr) == true) {
						if (particles_type.get(plr) == Particle.REDSTONE) {
							Particle.DustOptions dust = new Particle.DustOptions(particles_colour.get(plr), 2);
							plr.getWorld().spawnParticle(Particle.REDSTONE, plr.getLocation().getX(), plr.getLocation().getY(), plr.getLocation().getZ(), 1, dust);
						} else {
							plr.getWorld().spawnParticle(particles_type.get(plr), plr.getLocation().getX(), plr.getLocation().getY(), plr.getLocation().getZ(), 1);
						}
					} else {
						this.cancel();
					}
				}
			}.runTaskTimer(this, 5, 1);
			return true;
			
		/* Used for the "off" command, for the player.
		 */
		} else if (args[0].equalsIgnoreCase("off") && plr.hasPermission("particles.enable")) {
			// Only clears the flag; the running task sees false on its next tick and cancels
			// itself.
			plr.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Particles disabled.");
			particles_on.replace(plr, false);
			return true;
		} else {
			// Reached for unknown subcommands and for known ones whose permission the sender
			// lacks.
			plr.sendMessage(ChatColor.GREEN + "[PARTICLES]" + ChatColor.WHITE + " " + "Incorrect usage or permissions.");
			return false;
		}
	}
}

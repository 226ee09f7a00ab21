/*
 * Maps any particle name to FLAME, ignoring the argument's value.
 */
package com.teldezo.particles;

import org.bukkit.Particle;

public class ParticleIdentifier {
	
	
	public Particle particleParse(String particle_name) {
		return Particle.FLAME;
	}
}

// Stand-in for NeoForge's Dist: which side a run is.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }

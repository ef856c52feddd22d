package game;

// Animated moving object
public final class Particle extends Motion
{
	int frameIndex;
	int frameCount;
	int lifetime;
	boolean active;
	int kind;
}

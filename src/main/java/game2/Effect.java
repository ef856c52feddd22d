package game2;

import java.util.Hashtable;

/**
 * An animation of the shared effect list (EffectManager): a sprite of an effect type played at a
 * place. state is the layer: 0 is drawn on the screen with a parallax offset, 3 in map
 * coordinates. x is the current frame, (y, z) the position.
 */
public final class Effect {
	/** Sprite data of each effect type, by type id. */
	private static Hashtable types = new Hashtable();
	/** Type ids whose data was asked from the server. */
	private static Hashtable requested = new Hashtable();

	public int typeId;
	public int state;
	public int x;
	public int y;
	public int z;
	/** 1 draws the sprite mirrored. */
	public int flags;
	/** Plays left; -1 loops for ever. */
	private int loops;
	private int tick;

	/**
	 * An effect of the given type at (x, y) on layer state, played loops times (-1: for ever). Its
	 * type data is asked from the server if it has not arrived yet.
	 */
	public Effect(int typeId, short x, short y, int state, int loops, int flags) {
		this.typeId = typeId;
		// x is the frame counter, so the position is kept in y and z, as the class comment says.
		this.y = x;
		this.z = y;
		this.state = state;
		this.loops = loops;
		this.flags = flags;
		Integer key = new Integer(typeId);
		// Each type id is asked for at most once in the run, even if the reply never comes.
		if (typeFor(typeId).image == null && !requested.containsKey(key)) {
			requested.put(key, key);
			Network.getInstance().sendShortRequest((short) typeId);
		}
	}

	/**
	 * The sprite data of an effect type, created empty the first time it is asked for; the
	 * server's reply (-112) fills it in.
	 */
	public static EffectType typeFor(int typeId) {
		Integer key = new Integer(typeId);
		EffectType data = (EffectType) types.get(key);
		// Created empty, so every effect of this type and the later server reply share one object.
		if (data == null) {
			data = new EffectType();
			types.put(key, data);
		}
		return data;
	}

	public final boolean isActive() {
		return loops != 0;
	}

	/** Advances a frame every second tick; a finished effect leaves the list. */
	public final void update() {
		// Removed on the update after the last loop ends, not in the same update.
		if (loops == 0) {
			EffectManager.effects.removeElement(this);
			return;
		}
		tick++;
		// Odd ticks return early, so the animation advances one frame every two ticks.
		if (tick % 2 != 0) {
			return;
		}
		EffectType type = typeFor(typeId);
		if (type.image == null) {
			// the sprite never came: give up after a few seconds
			if (tick > 100 && loops > 0) {
				loops = 0;
			}
			return;
		}
		x++;
		if (x >= type.frameCount()) {
			x = 0;
			// -1 is never counted down.
			if (loops > 0) {
				loops--;
			}
		}
	}
}

/*
 * Holds a shared list of running effects, updates every one each tick and draws them in two passes
 * by layer. Layer 0 is drawn behind, shifted by the camera. Layer 3 is drawn in front at raw
 * coordinates. Effects on other layers are updated here but not drawn. When Config.effectsOff is
 * set, addEffect drops new effects.
 */
package game4;

public final class EffectManager {
	
	static {
		Static.regClass(37);
		cinitclone();
	}

	public static void cinitclone() {
		effects = new ItemList("vEff");
	}

	public static ItemList effects;

	public static void addEffect(Effect2 effect) {
		if (Config.effectsOff) {
			return;
		}
		effects.addElement(effect);
	}

	/**
	 * X follows camX exactly, while Y moves only with camY shifted right by a screen-type shift.
	 * For example, camY 80 with screen type 2 (shift 4) moves the effect by 5.
	 */
	public static void drawBackEffects(Graphics g) {
		for (int i = 0; i < effects.size(); i++) {
			if (((Effect2) effects.elementAt(i)).layer == 0) {
				
				Effect2 effect = (Effect2) effects.elementAt(i);
				Graphics graphics = g;

				if (effect.isVisible()) {
					
					// background layers scroll slower with the camera
					int shift = 1;
										
					switch (Config.screenType) {
					case 2:
						shift = 4;
					break;
					case 6:
						shift = 2;
						break;
					case 14:
					case 15:
						shift = 3;
						break;
					}
					
					// An effect whose data has no image is skipped rather than drawn.
					if (Effect2.dataFor(effect.effectId).image != null){
					Effect2.dataFor(effect.effectId).draw(graphics, effect.frame, effect.x - Camera.camX, effect.y - (Camera.camY >> shift), effect.flip);
					}
				}
			}
		}
	}

	public static void drawFrontEffects(Graphics g) {
		for (int i = 0; i < effects.size(); i++) {
			if (((Effect2) effects.elementAt(i)).layer == 3) {
				Effect2 effect = (Effect2) effects.elementAt(i);
				Graphics graphics = g;

				if (effect.isVisible()) {					
					if (Effect2.dataFor(effect.effectId).image != null){
					Effect2.dataFor(effect.effectId).draw(graphics, effect.frame, effect.x, effect.y, effect.flip);
					}
				}
			}
		}
	}

	/**
	 * Nothing is removed from the list here, so finished effects stay until the list is rebuilt.
	 */
	public static void updateEffects() {
		for (int i = 0; i < effects.size(); i++) {
			((Effect2) effects.elementAt(i)).update();
		}
	}

	public static void clears() {
		effects = null;
	}

}

/*
 * Holds one shared list of effects that callers add to, update and draw. addEffect ignores new
 * effects while Background.effectsDisabled is set, and updateEffects advances each effect once per
 * call. Each draw pass picks one layer: layer 0 is drawn relative to the camera and layer 3 at
 * screen coordinates.
 */
package game;

public final class EffectManager {
    public static ObjectList effects;

    static {
        Static.regClass(37);
        cinitclone();
    }

    public static void cinitclone() {
        EffectManager.effects = new ObjectList("vEff");
    }

    public static void addEffect(Effect effect) {
        if (Background.effectsDisabled) {
            return;
        }
        EffectManager.effects.addElement(effect);
    }

    public static void drawBackEffects(GameGraphics g) {
        for (int i = 0; i < EffectManager.effects.size(); ++i) {
            if (((Effect) EffectManager.effects.elementAt(i)).layer == 0) {
                Effect effect = (Effect) EffectManager.effects.elementAt(i);
                if (effect.isVisible()) {
                    // vertical parallax shift depends on the map
                    int shift = 1;
                    switch (Background.mapId) {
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
                        default:
                            break;
                    }
                    // An effect whose template has no image is skipped.
                    if (Effect.templateFor(effect.type).image != null) {
                        Effect.templateFor(effect.type).drawFrame(g, effect.frame, effect.x - Camera.x, effect.y - (Camera.y >> shift), effect.flip);
                    }
                }
            }
        }
    }

    public static void drawOverlayEffects(GameGraphics g) {
        for (int i = 0; i < EffectManager.effects.size(); ++i) {
            if (((Effect) EffectManager.effects.elementAt(i)).layer == 3) {
                Effect effect = (Effect) EffectManager.effects.elementAt(i);
                if (effect.isVisible() && Effect.templateFor(effect.type).image != null) {
                    // No camera offset is applied here, so layer 3 stays fixed on screen.
                    Effect.templateFor(effect.type).drawFrame(g, effect.frame, effect.x, effect.y, effect.flip);
                }
            }
        }
    }

    public static void updateEffects() {
        for (int i = 0; i < EffectManager.effects.size(); ++i) {
            ((Effect) EffectManager.effects.elementAt(i)).update();
        }
    }

    /**
     * Every method here uses the list, so cinitclone must run again before further use.
     */
    public static void clears() {
        effects = null;
    }
}

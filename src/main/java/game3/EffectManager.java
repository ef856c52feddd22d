/*
 * Keeps one global list of effect items; addEffect appends only while Background is not hidden,
 * and updateEffects ticks every item. Drawing happens in two passes: layer 0 scrolls with the
 * camera, and layer 3 is drawn at fixed coordinates. The static initializer creates the list, and
 * clears sets it to null until cinitclone runs again.
 */
package game3;

public final class EffectManager {
    public static MenuList effects;

    public static void addEffect(EffectItem effect) {
        if(!game3.Background.hidden) {
            effects.addElement(effect);
        }

    }

    /**
     * Skips inactive items and item types whose image is not loaded.
     */
    public static void drawEffects(Graphics gfx) {
        for(int i = 0; i < effects.size(); i++) {
            if(((EffectItem)effects.elementAt(i)).layer == 0) {
                EffectItem effect = (EffectItem)effects.elementAt(i);
                Graphics gfx2 = gfx;
                EffectItem effect1 = effect;
                if(effect.isActive()) {
                    // background layers scroll vertically slower than the camera
                    int scrollShift = 1;
                    // Example: with bgId 2 and cameraY 160, scrollShift 4 moves the layer up by
                    // only 10, while x moves by the full cameraX.
                    switch(game3.Background.bgId) {
                        case 2:
                            scrollShift = 4;
                            break;
                        case 6:
                            scrollShift = 2;
                            break;
                        case 14:
                        case 15:
                            scrollShift = 3;
                            break;
                    }

                    if(EffectItem.lookup(effect1.typeId).image != null) {
                        EffectItem.lookup(effect1.typeId).draw(gfx2, effect1.x, effect1.worldX - Camera.cameraX, effect1.worldY - (Camera.cameraY >> scrollShift), effect1.flags);
                    }
                }
            }
        }

    }

    /**
     * Layer 3 items ignore the camera, so worldX and worldY are screen positions here.
     */
    public static void drawOverlayEffects(Graphics gfx) {
        for(int i = 0; i < effects.size(); i++) {
            if(((EffectItem)effects.elementAt(i)).layer == 3) {
                EffectItem effect = (EffectItem)effects.elementAt(i);
                Graphics gfx2 = gfx;
                EffectItem effect1 = effect;
                if(effect.isActive() && EffectItem.lookup(effect1.typeId).image != null) {
                    EffectItem.lookup(effect1.typeId).draw(gfx2, effect1.x, effect1.worldX, effect1.worldY, effect1.flags);
                }
            }
        }

    }

    public static void updateEffects() {
        for(int i = 0; i < effects.size(); i++) {
            ((EffectItem)effects.elementAt(i)).update();
        }

    }

    public static void clears() {
        effects = null;
    }

    public static void cinitclone() {
        effects = new MenuList("vEff");
    }

    static {
        // Registers class id 37 with Static, then builds the list so it exists before first use.
        Static.regClass(37);
        cinitclone();
    }
}

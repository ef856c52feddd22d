/*
 * Keeps one shared list of effects, adds to it only when graphics are enabled, and updates them
 * all each tick. Entries in state 0 are drawn in the front pass with a camera offset, and those in
 * state 3 in the back pass without one.
 */
package game2;

public final class EffectManager {
	
	public static MenuList effects;
	
	static {
	      Static.regClass(37);
	      cinitclone();
	   }

	public static void cinitclone() {
	      effects = new MenuList("vEff");
	   }
	   
	   public static void addEffect(Effect e) {
	      if(GraphicsUtil.disabled) {
	         ;
	      } else {
	         effects.addElement(e);
	      }
	   }
	   
	   /**
	    * The vertical camera offset is scaled down by a quality-dependent shift. For example,
	    * quality 2 with camY 80 subtracts 80 >> 4 = 5.
	    */
	   public static void drawFront(Graphics g) {
	      for(int i = 0; i < effects.size(); ++i) {
	         if(((Effect)effects.elementAt(i)).state == 0) {
	            Effect e = (Effect)effects.elementAt(i);
	            Graphics g2 = g;
	            if(e.isActive()) {
	               int shift = 1;
	               switch(GraphicsUtil.quality) {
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

	               // An effect whose type has no image is skipped but stays in the list.
	               if(Effect.typeFor(e.typeId).image != null) {
	                  Effect.typeFor(e.typeId).draw(g2, e.x, e.y - Camera.camX, e.z - (Camera.camY >> shift), e.flags);
	               }
	            }
	         }
	      }

	   }
	   
	   
	   /**
	    * No camera offset is applied here; coordinates are drawn as stored.
	    */
	   public static void drawBack(Graphics g) {
	      for(int i = 0; i < effects.size(); ++i) {
	         if(((Effect)effects.elementAt(i)).state == 3) {
	            Effect e = (Effect)effects.elementAt(i);
	            Graphics g2 = g;
	            if(e.isActive() && Effect.typeFor(e.typeId).image != null) {
	               Effect.typeFor(e.typeId).draw(g2, e.x, e.y, e.z, e.flags);
	            }
	         }
	      }

	   }
	   
	   /**
	    * Removal is not done here, so the list only shrinks through other code or clears(), which
	    * nulls it until cinitclone() runs.
	    */
	   public static void updateAll() {
	      for(int i = 0; i < effects.size(); ++i) {
	         ((Effect)effects.elementAt(i)).update();
	      }

	   }
	   
	   public static void clears() {
	      effects = null;
	   }
}

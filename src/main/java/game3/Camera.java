/*
 * Moves a shared static scroll position each frame toward whatever the current state tracks, then
 * adds optional shake and clamps the result to the map. The follow and fixed-position methods only
 * pick a state and a target; update reads them, computes a wanted top-left corner in diffX and
 * diffY, and eases cameraX and cameraY toward it, and applyCamera later shifts drawing by that
 * position. In state 9 the follow methods change nothing unless the game screen allows a free
 * camera.
 */
package game3;

import d.coreLG.GraphicsUtil;

public final class Camera {
   /**
    * Selects the branch in update: 0 and 9 only apply pending nudges, 5 skips map clamping, and 10
    * tracks the player.
    */
   public static byte state;
   public static int shakeType;
   public static int cameraX;
   public static int cameraY;
   private int targetIndex;
   private ItemCheck target;
   private int shakeTick = 0;
   private int deltaX;
   private int deltaY;
   /**
    * One-shot offsets added in states 0 and 9, then zeroed so each nudge is applied once.
    */
   public static int pendingDx;
   public static int pendingDy;
   /**
    * Wanted top-left corner for this frame, reset to 0 at each update before the state branch sets
    * it.
    */
   private int diffX;
   private int diffY;
   private int fixedX;
   private int fixedY;
   /**
    * Pixel size of the vertical shake for types 3 and 4; it counts down during a shake and is
    * reset to 20 when the shake ends.
    */
   private int shakeStrength = 20;

   public Camera() {
      shakeType = 0;
   }

   public final void followIndex(int index) {
      state = 1;
      this.targetIndex = index;
   }

   public final void followPlayer(ItemCheck target) {
      if(GraphicsUtil.gameScreen.freeCamera || state != 9) {
         state = 2;
         this.target = target;
      }

   }

   public final void followItem(ItemCheck target) {
      if(GraphicsUtil.gameScreen.freeCamera || state != 9) {
         state = 7;
         this.target = target;
      }

   }

   public final void followSpot(ItemCheck target) {
      if(GraphicsUtil.gameScreen.freeCamera || state != 9) {
         state = 6;
         this.target = target;
      }

   }

   public final void followBoss(ItemCheck target) {
      if(GraphicsUtil.gameScreen.freeCamera || state != 9) {
         state = 8;
         this.target = target;
      }

   }

   public final void setFixedPosition(int x, int y) {
      if(GraphicsUtil.gameScreen.freeCamera || state != 9) {
         state = 4;
         // Stores the top-left corner that puts (x, y) at the centre of the view.
         this.fixedX = x - Dialog.width / 2;
         this.fixedY = y - Dialog.height / 2;
      }

   }

   public final void update() {
      // While chat text is being typed on the game screen the camera freezes entirely, including
      // shake and clamping.
      if(GraphicsUtil.currentScreen == GraphicsUtil.gameScreen && !TrainingScreen.chatText.equals("")) {
         return;
      }

      this.diffX = 0;
      this.diffY = 0;
      switch(state) {
      case 0:
      case 9:
         cameraX += pendingDx;
         if(pendingDx != 0) {
            pendingDx = 0;
         }

         cameraY += pendingDy;
         if(pendingDy != 0) {
            pendingDy = 0;
         }
         break;
      case 1:
         if(World.actors[this.targetIndex] != null) {
            if(Actor.muted) {
               return;
            }

            this.diffX = World.actors[this.targetIndex].x - GraphicsUtil.halfWidth;
            this.diffY = World.actors[this.targetIndex].y - GraphicsUtil.halfHeight - 12;
            this.easeToTarget(3);
         }
         break;
      case 2:
         // A type 37 target is no longer followed once its path point is at -50 or higher, and it
         // uses a faster ease than other targets.
         if(this.target.type == 37 && this.target.pathY[this.target.pathIndex] <= -50) {
            break;
         }

         this.diffX = this.target.pathX[this.target.pathIndex] - GraphicsUtil.halfWidth;
         this.diffY = this.target.pathY[this.target.pathIndex] - GraphicsUtil.halfHeight;
         if(this.target.type != 37) {
            this.easeToTarget(2);
            break;
         }

         this.easeToTarget(1);
         break;
      case 3:
         this.diffX = AimPoint.x - Dialog.width / 4;
         this.diffY = AimPoint.y - GraphicsUtil.halfHeight;
         this.easeToTarget(2);
         break;
      case 4:
         this.diffX = this.fixedX;
         this.diffY = this.fixedY;
         this.easeToTarget(2);
         break;
      case 5:
         this.diffX = this.fixedX;
         this.diffY = this.fixedY;
         this.easeToTarget(3);
         break;
      case 6:
         this.diffX = this.target.pathX[this.target.pathIndex] - GraphicsUtil.halfWidth;
         this.diffY = this.target.pathY[this.target.pathIndex] - Dialog.height / 3;
         this.easeToTarget(1);
         break;
      case 7:
         this.diffX = this.target.pathX[this.target.pathIndex] - GraphicsUtil.halfWidth;
         this.diffY = this.target.pathY[this.target.pathIndex] - Dialog.height / 3;
         this.easeToTarget(1);
         break;
      case 8:
         this.diffX = World.getBoss().x - GraphicsUtil.halfWidth;
         this.diffY = this.target.pathY[this.target.pathIndex] - GraphicsUtil.halfHeight;
         this.easeToTarget(2);
         break;
      case 10:
         if(World.getPlayer() != null) {
            this.diffX = World.getPlayer().x - GraphicsUtil.halfWidth;
            // On screens under 200 pixels high the player is held 40 pixels below the centre.
            this.diffY = World.getPlayer().y - GraphicsUtil.halfHeight - (GraphicsUtil.screenHeight < 200?40:0);
            // jump straight to the player while its status is 1
            if(World.getPlayer().status == 1) {
               cameraX = World.getPlayer().x - GraphicsUtil.halfWidth;
               cameraY = World.getPlayer().y - GraphicsUtil.halfHeight - (GraphicsUtil.screenHeight < 200?40:0);
            }

            this.easeToTarget(3);
         }
         break;
      default:
         break;
      }

      if(shakeType != 0) {
         if(shakeType == 1) {
            cameraX += Format.random(-5, 5);
            cameraY += Format.random(-5, 5);
         } else if(shakeType == 2) {
            cameraX += Format.random(-20, 20);
            cameraY += Format.random(-20, 20);
         } else if(shakeType == 3 || shakeType == 4) {
            // vertical shake that weakens over time
            if(GraphicsUtil.tick % 3 == 0) {
               cameraY += this.shakeStrength;
            } else {
               cameraY -= this.shakeStrength;
            }

            // Strength drops by one every second tick, so from 20 it reaches 0 after about 40
            // ticks and is then held at 0.
            if(this.shakeTick % 2 == 0) {
               --this.shakeStrength;
            }

            if(this.shakeStrength < 0) {
               this.shakeStrength = 0;
            }
         }

         ++this.shakeTick;
         // Shake length in ticks: 5 for types 1 and 2, 10 for type 3 and 30 for type 4, doubled
         // when Dialog.isReady() is true, so type 4 with a ready dialog stops when shakeTick
         // reaches 61.
         if(this.shakeTick > (shakeType != 3 && shakeType != 4?5:(shakeType == 4?30:10)) * (Dialog.isReady()?2:1)) {
            this.shakeStrength = 20;
            shakeType = 0;
            this.shakeTick = 0;
         }
      }

      // State 5 is the only state that is not clamped, so it can show areas outside the map.
      if(GraphicsUtil.currentScreen == GraphicsUtil.gameScreen && state != 5) {
         clampCamera(0, MapManager.mapWidth, -1000, MapManager.mapHeight);
      }
   }

   /**
    * Moves each axis by the remaining gap shifted right: with shift 2, a camera at 100 aiming at
    * 20 steps by 80>>2=20 to 80. Because >> rounds toward negative infinity, a small negative gap
    * still moves one pixel while a positive gap below 2^shift stops short.
    */
   private void easeToTarget(int shift) {
      if(cameraX != this.diffX) {
         this.deltaX = cameraX - this.diffX;
         cameraX -= this.deltaX >> shift;
      }

      if(cameraY != this.diffY) {
         this.deltaY = cameraY - this.diffY;
         cameraY -= this.deltaY >> shift;
      }

   }

   /**
    * Each upper bound is checked after its lower bound, so when the map is smaller than the view
    * the upper bound wins and the camera can become negative.
    */
   public static void clampCamera(int minX, int maxX, int minY, int maxY) {
      if(cameraY < minY) {
         cameraY = minY;
      }

      if(cameraY > maxY - Dialog.height) {
         cameraY = maxY - Dialog.height;
      }

      if(cameraX < minX) {
         cameraX = minX;
      }

      if(cameraX > maxX - Dialog.width) {
         cameraX = maxX - Dialog.width;
      }

   }

   public static void applyCamera(Graphics g) {
      g.translate(-cameraX, -cameraY);
   }

   public static void startShake() {
      state = 10;
   }

   /**
    * Resets only the static position and pending nudges; instance fields such as shakeStrength
    * keep their values.
    */
   public static void clears() {
      state = 0;
      shakeType = 0;
      cameraX = 0;
      cameraY = 0;
      pendingDx = 0;
      pendingDy = 0;
   }

   static {
      Static.regClass(13);
      cinitclone();
   }

   public static void cinitclone() {
      shakeType = 0;
      cameraX = 0;
      cameraY = 0;
   }
}

/*
 * Moves a body by integer acceleration in steps of 1/1024 pixel, keeping integer position, weight
 * and acceleration; velocity holds only the sub-pixel remainder between steps.
 */
package game4;

public abstract class Motion {
   public static int baseRate;
   public int posX;
   public int posY;
   public int weight;
   public int accelX;
   public int accelY;
   private int velX;
   private int velY;

   static {
      Static.regClass(42);
      cinitclone();
   }

   public static void cinitclone() {
      baseRate = 100;
   }

   // Moves in 10-bit fixed point, keeping the sub-pixel remainder.
   public final void step() {
      this.velX += this.accelX;
      this.posX += this.velX >> 10;
      // For example, velX 1500 adds 1 to posX and leaves 476; -100 adds -1 and leaves 924, so
      // negative motion floors too.
      this.velX &= 1023;
      this.velY += this.accelY;
      this.posY += this.velY >> 10;
      this.velY &= 1023;
   }

   public static void clears() {
      baseRate = 0;
   }
}

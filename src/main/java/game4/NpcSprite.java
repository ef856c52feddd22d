/*
 * Builds a fighter NPC from a kind, a position, a variant, an avatar id and head, body and leg
 * ids, and draws it each frame. The kind picks one of four titles for kinds 0 to 3; any other kind
 * keeps whatever title the fighter already holds. Rendering depends on the current player: when
 * the player's quest points at this kind, a bouncing marker goes above the sprite and the title is
 * lifted to clear it.
 */
package game4;

public final class NpcSprite extends Fighter {
   public Avatar avatar;
   public int kind2;
   public int variant;
   public int avatarId;

   public NpcSprite(int kind2, int x, int y, int variant, int avatarId, short headId, short bodyId, short legId) {
      this.kind2 = kind2;
      this.avatarId = avatarId;
      (new StringBuffer("npc avatar= ")).append(this.avatarId);
      Debug.log();
      this.x = x;
      this.y = y;
      this.variant = variant;
      switch(kind2) {
      case 0:
         this.title = "Quân nhu";
         break;
      case 1:
         this.title = "Tình báo";
         break;
      case 2:
         this.title = "Đội trưởng";
         break;
      case 3:
         this.title = "Chỉ huy";
         break;
      default:
         break;
      }

      this.headId = headId;
      this.bodyId = bodyId;
      this.legId = legId;
      this.currentAction = -1;
   }

   public final void activate() {
      refresh();
      super.activate();
   }

   public final void render(GameGraphics g) {
      boolean marked = false;
      // Without a player nothing is drawn, not even the sprite or its title.
      if (Game2.getPlayer() == null) {
         return;
      }

      // Mark the NPC the player's current quest points at.
      if (Game2.getPlayer().quest != null && Game2.getPlayer().questNpc != -1 && Game2.getPlayer().questNpc == this.kind2) {
         marked = true;
         g.drawImage(GameState2.questMarker, this.x, this.y - 60 + Game2.bounceOffset, 3);
      }

      this.drawAt(g, (float)this.x, (float)this.y);
      // The marker sits 60 pixels above y, so the title rises from 45 to 65 pixels above y to stay
      // clear of it.
      if (marked) {
         Fonts.normal.drawString(g, this.title, this.x, this.y - 65 - Fonts.outline.getHeight(), 2, Fonts.outline);
      } else {
         Fonts.normal.drawString(g, this.title, this.x, this.y - 45 - Fonts.outline.getHeight(), 2, Fonts.outline);
      }
   }
}

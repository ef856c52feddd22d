/*
 * An animated fighter whose kind picks an effect folder and frame tables at construction, then
 * runs its animation, movement, falling and drawing each tick. update is the per-tick entry: it
 * advances orbitals and spawn counters and runs a state machine chosen by kind. It then applies
 * shared aiming, landing, blinking and move-to-destination logic. Kind 2 can carry the fighter at
 * Game2.fighters[targetSlot] through states 22, 23, 24 and 25, ending with a pull to
 * targetX3/targetY3. The draw methods only read the frame, facing, hp and position that update
 * leaves behind.
 */
package unnamed;

import coreLG.Core;
import coreLG.MyMidlet;

import java.io.DataInputStream;
import java.io.InputStream;

public final class EffectActor
  extends Fighter
{
  /**
   * End point that state 25 pulls the held fighter toward.
   */
  public int targetX3;
  public int targetY3;
  /**
   * Destination adopted when a flying move in state 22 arrives and the state becomes 23.
   */
  public int nextX;
  public int nextY;
  /**
   * Recomputed every tick of state 25 from the remaining offset to targetX3/targetY3.
   */
  public int angle4;
  /**
   * Index into Game2.fighters of the held fighter; each use checks that slot for null first.
   */
  public byte targetSlot;
  public SpriteSheet effectData = null;
  /**
   * Kind 1 sets attackFrames2, idleFrames2, chargeFrames2 and startFrames; kind 2 sets
   * idleFrames2, startFrames and finishFrames. Any other kind leaves all five null.
   */
  private int[] attackFrames2;
  private int[] idleFrames2;
  private int[] chargeFrames2;
  private int[] startFrames;
  private int[] finishFrames;
  /**
   * Counts consecutive ticks spent in state 4 or 8 and resets in any other state.
   */
  private int idleTicks;
  /**
   * Stays true until the first landing after a drop fires the landing effects.
   */
  private boolean spawnPending = true;
  
  public EffectActor(byte paramByte)
  {
    kind = paramByte;
    this.effectData = new SpriteSheet();
    // Folder number: kind 2 uses 30 and every other kind uses 28, so kind 1 reads
    // "/effect/28/data" and "/effect/28/x<scale>.png".
    int i = 28;
    switch (paramByte)
    {
    case 2: 
      i = 30;
      break;
    default: 
      i = 28;
    }
    String path = new StringBuffer("/effect/").append(i).append("/data").toString();
    // The outer catch drops an image load failure; the frame sizes below are still copied from the
    // sheet.
    try
    {
      // A missing data file only skips loading the frame data, the image is still loaded
      DataInputStream localDataInputStream = null;
      try
      {
        InputStream localInputStream = SpriteSheet.open(path);
        localDataInputStream = new DataInputStream(localInputStream);
      }
      catch (Exception ignored) {}
      if (localDataInputStream != null) {
        this.effectData.load(localDataInputStream);
      }
      this.effectData.image = Core.loadImage(new StringBuffer("/effect/").append(i).append("/x").append(CanvasGraphics.scale).append(".png").toString());
    }
    catch (Exception localException) {}
    // Frame size comes from whatever the sheet's load filled in.
    frameBase = 0;
    frameWidth = this.effectData.frameWidth;
    frameHeight = this.effectData.frameHeight;
    // The movement code sets facing 0 when moving toward larger x and 2 toward smaller x, and draw
    // flips the sprite for any facing other than 0.
    facing = 2;
    lastFacing = 2;
    // An entry listed twice in a row holds that frame for two animation steps.
    switch (paramByte)
    {
    case 1: 
      standFrames = new int[] { 0, 0, 1, 1 };
      chargeFrames = new int[] { 1, 1, 2, 2, 3, 3, 2, 2 };
      walkFrames = new int[] { 1, 1, 2, 2, 3, 3, 2, 2 };
      this.attackFrames2 = new int[] { 5, 6, 7 };
      this.idleFrames2 = new int[] { 1, 9, 10 };
      this.chargeFrames2 = new int[] { 0, 0, 8, 8, 0, 0, 8, 8, 0, 0, 8, 8 };
      this.startFrames = new int[] { 1, 1, 11, 11 };
      break;
    case 2: 
      standFrames = new int[] { 0, 1, 2, 1 };
      chargeFrames = new int[] { 0, 1, 2, 1 };
      walkFrames = new int[] { 0, 1, 2, 1 };
      this.idleFrames2 = new int[] { 3, 3, 4, 4, 5, 5 };
      this.startFrames = new int[] { 0, 0, 7, 7 };
      this.finishFrames = new int[] { 0, 0, 1, 1, 2, 2, 5, 5 };
    }
    frameBase = 0;
  }
  
  private void playStartFrames()
  {
    // Each table entry lasts i ticks, 6 when Screen.isFast and otherwise 3. With 4 entries and i =
    // 3, counters 0..11 map to entries counter/3, and at 12 the counter wraps to 0 without
    // changing state, so this animation loops.
    int i = Screen.isFast() ? 6 : 3;
    this.frameCounter += 1;
    if (this.frameCounter >= this.startFrames.length * i)
    {
      this.frameCounter = 0;
    }
    else
    {
      frame = this.startFrames[(this.frameCounter / i)];
    }
  }
  
  /**
   * Unlike playStartFrames, this plays the table once and then returns the actor to state 0.
   */
  private void playIdleFrames()
  {
    int i = Screen.isFast() ? 6 : 3;
    this.frameCounter += 1;
    if (this.frameCounter >= this.idleFrames2.length * i)
    {
      this.frameCounter = 0;
      state = 0;
    }
    else
    {
      frame = this.idleFrames2[(this.frameCounter / i)];
    }
  }
  
  /**
   * update decrements settleTicks before subtracting it from posY, so posY drops by 14, 13, ... 1
   * over the next ticks (105 in total) while fallToGround also runs.
   */
  public final void startDrop()
  {
    settleTicks = 15;
    this.spawnPending = true;
    falling = true;
  }
  
  public final void update()
  {
    // While spawning, orbitals are attached on every spawnCount divisible by 3: a count of 9
    // attaches pairs at 9, 6 and 3, each pair 6 px to either side.
    updateOrbitals();
    if (spawning)
    {
      if (spawnCount > 0)
      {
        if (spawnCount % 3 == 0)
        {
          attachOrbital(0, posX - 6, posY + 3);
          attachOrbital(2, posX + 6, posY + 3);
        }
        spawnCount -= 1;
      }
      // Capped at 25, the height at which drawSpawnImage stops revealing rows and draws the whole
      // image.
      if (spawnTimer < 25) {
        spawnTimer += 1;
      }
    }
    animateHp();
    switch (kind)
    {
    case 1: 
      // States 4 and 8 wait more than 50 ticks before their timed behaviour changes.
      if ((state == 4) || (state == 8)) {
        this.idleTicks += 1;
      } else {
        this.idleTicks = 0;
      }
      switch (state)
      {
      // State 4 holds frame 0 for 50 ticks, then plays the idle frames once, which ends in state
      // 0.
      case 4: 
        if (this.idleTicks > 50) {
          playIdleFrames();
        } else {
          frame = 0;
        }
        break;
      // State 8 loops the start frames for 50 ticks and then drops to state 0.
      case 8: 
        if (this.idleTicks > 50) {
          state = 0;
        } else {
          playStartFrames();
        }
        break;
      // Charge frames play once: 12 entries take 36 ticks at step 3 or 72 at step 6.
      case 20: 
      {
        int i = Screen.isFast() ? 6 : 3;
        this.frameCounter += 1;
        if (this.frameCounter >= this.chargeFrames2.length * i)
        {
          this.frameCounter = 0;
          this.state = 0;
        }
        else
        {
          this.frame = this.chargeFrames2[(this.frameCounter / i)];
        }
        break;
      }
      case 21: 
      {
        int i = Screen.isFast() ? 6 : 3;
        this.frameCounter += 1;
        // Client.update is sent only when the attack animation finishes.
        if (this.frameCounter >= this.attackFrames2.length * i)
        {
          Client.update();
          this.frameCounter = 0;
          this.state = 0;
        }
        else
        {
          this.frame = this.attackFrames2[(this.frameCounter / i)];
        }
        break;
      }
      default: 
        frame = 0;
      }
      break;
    case 2: 
      if ((state == 4) || (state == 8)) {
        this.idleTicks += 1;
      } else {
        this.idleTicks = 0;
      }
      switch (state)
      {
      case 4: 
        if (this.idleTicks > 50) {
          playIdleFrames();
        } else {
          frame = 0;
        }
        break;
      case 8: 
        if (this.idleTicks > 50) {
          state = 0;
        } else {
          playStartFrames();
        }
        break;
      // The held fighter is pinned 15 px to one side (+15 when facing is 2, -15 otherwise) and 20
      // px below posY.
      case 23: 
        if (Game2.fighters[targetSlot] != null)
        {
          Fighter localFighter = Game2.fighters[targetSlot];
          int i = facing == 2 ? posX + 15 : posX - 15;
          localFighter.destX = i;
          localFighter.posX = i;
          localFighter.floatX = i;
          Game2.fighters[targetSlot].posY = (Game2.fighters[targetSlot].destY = posY + 20);
        }
        resetAnimation();
        break;
      case 24: 
      {
        int i = Screen.isFast() ? 6 : 3;
        this.frameCounter += 1;
        // At the end of the finish frames the state becomes 25 and the held fighter is passed to
        // removeFighter. The pin below checks the slot again because of that call.
        if (this.frameCounter >= this.finishFrames.length * i)
        {
          this.frameCounter = 0;
          this.state = 25;
          if (Game2.fighters[targetSlot] != null) {
            IconSet.battle.removeFighter(targetSlot);
          }
        }
        else
        {
          this.frame = this.finishFrames[(this.frameCounter / i)];
        }
        if (Game2.fighters[targetSlot] != null)
        {
          Fighter localFighter = Game2.fighters[targetSlot];
          int j = facing == 2 ? posX + 15 : posX - 15;
          localFighter.destX = j;
          localFighter.posX = j;
          localFighter.floatX = j;
          Game2.fighters[targetSlot].posY = (Game2.fighters[targetSlot].destY = posY + 20);
        }
        break;
      }
      case 25: 
        // Pull the grabbed fighter toward the target point
        if (Game2.fighters[targetSlot] != null)
        {
          // Each axis moves 40 times the cos or sin value, shifted right by 10, and snaps once it
          // is within 40. An x gap of 100 with no y gap goes 100, 60, 20 and then snaps.
          angle4 = Debug.angle(targetX3 - Game2.fighters[targetSlot].posX, targetY3 - Game2.fighters[targetSlot].posY);
          if (Math.abs(targetX3 - Game2.fighters[targetSlot].posX) <= 40) {
            Game2.fighters[targetSlot].posX = targetX3;
          } else {
            Game2.fighters[targetSlot].posX = Game2.fighters[targetSlot].posX + (40 * Debug.cos(angle4) >> 10);
          }
          if (Math.abs(targetY3 - Game2.fighters[targetSlot].posY) <= 40) {
            Game2.fighters[targetSlot].posY = targetY3;
          } else {
            Game2.fighters[targetSlot].posY = Game2.fighters[targetSlot].posY + (40 * Debug.sin(angle4) >> 10);
          }
          Game2.fighters[targetSlot].floatX = Game2.fighters[targetSlot].posX;
          // Arrival copies the target into every position field, plays a hit effect, reports and
          // returns to state 0.
          if ((targetX3 == Game2.fighters[targetSlot].posX) && (targetY3 == Game2.fighters[targetSlot].posY))
          {
            Game2.fighters[targetSlot].floatX = (Game2.fighters[targetSlot].posX = targetX3);
            Game2.fighters[targetSlot].destX = targetX3;
            Game2.fighters[targetSlot].aimX = targetX3;
            Game2.fighters[targetSlot].nameX = ((short)targetX3);
            Game2.fighters[targetSlot].posY = (Game2.fighters[targetSlot].destY = targetY3);
            Game2.fighters[targetSlot].aimY = targetY3;
            Game2.fighters[targetSlot].nameY = ((short)targetY3);
            new HitEffect(targetX3, targetY3, (byte)7);
            Client.update();
            state = 0;
          }
        }
        break;
      default: 
        resetAnimation();
      }
      break;
    }
    // In state 1 floatX is left to the move block below, which moves it in fractional steps.
    if (state != 1) {
      floatX = posX;
    }
    if ((aimAuto) && (!isFlying()) && (!stunned))
    {
      // The arrival test needs an exact match, or a gap of 2 or less while rushing, on both axes.
      if ((((Debug.abs(aimX - posX) == 0) && (!rushing)) || ((Debug.abs(posX - aimX) <= 2) && (rushing))) && (((Debug.abs(aimY - posY) == 0) && (!rushing)) || ((Debug.abs(aimY - posY) <= 2) && (rushing))) && ((pendingMove) || (state == 1) || (state == 0)))
      {
        state = 0;
        resetAnimation();
      }
      // moveAlongGround gets 2 when walking toward smaller x and 0 toward larger x, and neither
      // while falling.
      if ((aimX < posX) && (!falling)) {
        moveAlongGround(2);
      } else if ((aimX > posX) && (!falling)) {
        moveAlongGround(0);
      }
      // The y value is snapped only after x is aligned and while idle.
      if ((aimX == posX) && (aimY != posY) && (state == 0) && (!falling)) {
        posY = aimY;
      }
    }
    // A pending landing becomes a fall unless Owner.dead is set.
    if ((pendingLand) && (!Owner.dead))
    {
      falling = true;
      pendingLand = false;
      wasFalling = true;
    }
    if (settleTicks > 0) {
      settleTicks -= 1;
    }
    if (falling)
    {
      posY -= settleTicks;
      fallToGround();
      // Runs once, on the first tick falling clears after startDrop: three hit effects at -20, 0
      // and +20 px, stats.phase set to 2, and a report.
      if ((!falling) && (spawnPending))
      {
        new HitEffect(posX - 20, posY + 10, (byte)1);
        new HitEffect(posX, posY + 10, (byte)1);
        new HitEffect(posX + 20, posY + 10, (byte)1);
        stats.phase = 2;
        spawnPending = false;
        Client.update();
      }
    }
    // clampAngle runs only for the local player and only before itemUsed is set.
    if ((!itemUsed) && (playerIndex == IconSet.indexOfMe)) {
      clampAngle();
    }
    if (blinking)
    {
      blinkTimer += 1;
      // Blinking lasts 20 ticks and adds a sparkle on every even Core.tick.
      if (blinkTimer == 20)
      {
        blinkTimer = 0;
        blinking = false;
        Core.needsRedraw = true;
      }
      if (Core.tick % 2 == 0) {
        new HitEffect(Debug.random(posX - 10, posX + 10), Debug.random(posY - 20, posY + 2), (byte)10);
      }
    }
    // Destination handling covers state 1, 22 or 23, or a queued move.
    if ((state == 1) || (moveQueued) || (state == 22) || (state == 23))
    {
      if (!isFlying())
      {
        // Ground arrival with pendingMove reports only if the state was 1, then returns early and
        // skips the rest of the tick.
        if ((((Debug.abs(posX - destX) == 0) && (!rushing)) || ((Debug.abs(posX - destX) <= 2) && (rushing))) && (((Debug.abs(posY - destY) == 0) && (!rushing)) || ((Debug.abs(posY - destY) <= 2) && (rushing))) && (pendingMove))
        {
          pendingMove = false;
          if (state == 1) {
            Client.update();
          }
          state = 0;
          new StringBuffer("DA TOI NOI DA TOI NOI DA TOI NOI x= ").append(posX).append("y = ").append(posY);
          Debug.flush();
          return;
        }
      }
      else if (((Core.inGame) && (playerIndex == MyMidlet.me.myFighter) && (IconSet.mode != 5) && (IconSet.mode != 6)) || (aimAuto))
      {
        // Flying speed is 5 px per tick, or 12 in states 22 and 23. A gap of 30 px gives floatX +=
        // 5 and facing 0, and a gap of 5 or less snaps.
        float f1 = 5.0F;
        if ((state == 22) || (state == 23)) {
          f1 = 12.0F;
        }
        arrived = false;
        if (Math.abs(destX - floatX) <= f1)
        {
          floatX = destX;
        }
        else if (destX - floatX > f1)
        {
          floatX += f1;
          facing = 0;
          chasing = true;
        }
        else if (destX - floatX < f1)
        {
          floatX -= f1;
          facing = 2;
          chasing = true;
        }
        if (Math.abs(destY - posY) <= f1)
        {
          posY = destY;
          aimY = posY;
        }
        else if (destY - posY > f1)
        {
          posY = ((int)(posY + f1));
          aimY = posY;
          chasing = true;
        }
        else if (destY - posY < f1)
        {
          aimY = posY;
          posY = ((int)(posY - f1));
          chasing = true;
        }
        posX = ((int)floatX);
        // blockedMove holds off arrival handling even when the position matches.
        if ((posX == destX) && (posY == destY) && (!blockedMove))
        {
          destX = posX;
          destY = posY;
          new StringBuffer("|||||||||||||||| send move ").append(moveQueued).append(" ").append(state);
          Debug.flush();
          moveQueued = false;
          if (Core.inGame) {
            chasing = false;
          }
          // State 22 retargets to nextX/nextY as state 23, and state 23 restores lastFacing and
          // starts the finish frames as state 24. States 24 and 25 return without a report, and
          // any other state reports and becomes 0.
          switch (state)
          {
          case 22: 
            state = 23;
            setMode(nextX);
            destX = nextX;
            destY = nextY;
            return;
          case 23: 
            facing = lastFacing;
            state = 24;
            frameCounter = 0;
            frame = finishFrames[0];
            return;
          case 24: 
            return;
          case 25: 
            return;
          }
          Client.update();
          state = 0;
        }
      }
    }
  }
  
  final void drawHpBar(CanvasGraphics paramCanvas)
  {
    // The bar is hidden in stage 5 or 6, while status text shows, in state 5 or at zero hp.
    if ((stage == 5) || (stage == 6)) {
      return;
    }
    if (!IconSet.statusText.equals("")) {
      return;
    }
    if ((state == 5) || (hp <= 0)) {
      return;
    }
    int i = 70;
    if (kind == 2) {
      i += 45;
    }
    int j = posX - 16;
    int k = posY - 14 - i;
    paramCanvas.drawImage(IconSet.hpIcon, j, k - 8, 0);
    int m;
    // Width is hurtAmount*27/25 with a floor of 2: 25 gives 27 px, while 0 or 1 gives 2.
    if ((m = hurtAmount * 27 / 25) <= 1) {
      m = 2;
    }
    paramCanvas.drawRegion(IconSet.hpBar, 0, 0, m, 10, 0, j, k - 8, 0);
    FontSet.smallFont.drawText(paramCanvas, new StringBuffer(String.valueOf(hp)).toString(), j + 13, k - 7, 2);
  }
  
  public final void drawName(CanvasGraphics paramCanvas)
  {
    // Names sit 72 px above the feet, or 122 px for the taller kind 2 sprite.
    int i = 72;
    if (kind == 2) {
      i += 50;
    }
    FontSet.nameFont.drawText(paramCanvas, nameText, posX, posY - i, 2, FontSet.nameOutline);
  }
  
  public final void drawSpawnImage(CanvasGraphics paramCanvas)
  {
    if (spawnPhase == 2) {
      if (spawnTimer < 25) {
        // Reveals the top spawnTimer rows of a 25-px-wide region, drawn upward from posY+3 as the
        // timer grows.
        paramCanvas.drawRegion(Fighter.smallImage, 0, 0, 25, spawnTimer, 0, posX - 12, posY + 3 - spawnTimer, 0);
      } else {
        paramCanvas.drawImage(Fighter.smallImage, posX - 12, posY + 3 + spawnCount, 36);
      }
    }
  }
  
  public final void draw(CanvasGraphics paramCanvas)
  {
    try
    {
      if (spawnPhase == 2) {
        return;
      }
      if (effectData == null) {
        return;
      }
      if (!canDraw) {
        return;
      }
      // HP and name show when status text is present, the actor is not dodged, it is the local
      // player, or its flipped value matches the player's.
      if ((!IconSet.statusText.equals("")) || (!dodged) || (playerIndex == IconSet.indexOfMe) || (flipped == Game2.getPlayer().flipped))
      {
        drawHpBar(paramCanvas);
        drawName(paramCanvas);
      }
      this.effectData.draw(paramCanvas, frame, posX, posY, facing == 0 ? 0 : 1);
      drawHpChange(paramCanvas);
      drawOverlay(paramCanvas);
      return;
    }
    catch (Exception localException) {}
  }
  
  final void drawHpChange(CanvasGraphics paramCanvas)
  {
    if (hpChanged)
    {
      paramCanvas.setColor(16711680);
      // The shown value is hp minus oldHp, with a "+" only for gains: hp 80 against oldHp 100
      // prints "-20" in the loss font.
      int i = hp - oldHp;
      FontSet localFontSet = FontSet.lossFont;
      if (i > 0) {
        localFontSet = FontSet.gainFont;
      }
      if (i != 0)
      {
        int j = 110;
        if (kind == 2) {
          j += 45;
        }
        localFontSet.drawText(paramCanvas, new StringBuffer(String.valueOf(i > 0 ? "+" : "")).append(i).toString(), posX, posY - j, 3, FontSet.damageFont);
      }
      // Once hp equals newHp the text stays for 30 more ticks, then clears and asks for a redraw.
      if (hp == newHp)
      {
        this.hpChangeTicks += 1;
        if (this.hpChangeTicks > 30)
        {
          this.hpChangeTicks = 0;
          hpChanged = false;
          Core.needsRedraw = true;
        }
      }
    }
  }
}

/*
 * Moves a static camera position (camX, camY) toward a target chosen by the current mode, once per
 * update call. The follow and pan methods only store a mode and a target; update reads them, eases
 * toward the target with moveToward, adds any active shake offset and, on the game screen, clamps
 * to the map. Modes 0 and 9 ignore targets and apply the one-shot deltaX and deltaY instead. Mode
 * 9 also blocks every follow and pan request unless the game screen has cameraLocked set.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class Camera
{
	public static int shakeType = 0;
	public static int camX = 0;
	public static int camY = 0;
	public static int deltaX = 0;
	public static int deltaY = 0;
	public static byte mode;
	
	private int shakeTicks = 0;
	private int diffX;
	private int diffY;
	private int targetX;
	private int targetY;
	private int panX;
	private int panY;
	private int targetIndex;
	/**
	 * Pixel offset for shake types 3 and 4; it drops by one every second tick and goes back to 20
	 * when a shake ends.
	 */
	private int shakeAmplitude = 20;
	private ItemCheck target;
	static
	{
		Static.regClass(13);
		cinitclone();
	}
	public static void cinitclone()
	{ 
		shakeType = 0;
		camX = 0;
		camY = 0;
	}
	public Camera()
	{ 
		shakeType = 0;
	} 
	public final void lockOnLand(int index)
	{ 
		mode = 1;
		this.targetIndex = index;
	}
	public final void followSprite(ItemCheck target)
	{ 
		if(!GameCanvas.gameScreen.cameraLocked && mode == 9)
			return;
		mode = 2;
		this.target = target;
	} 
	public final void followSpriteFast(ItemCheck target)
	{
		if(!GameCanvas.gameScreen.cameraLocked && mode == 9)
			return;
		mode = 7;
		this.target = target;
	}
	public final void followSpriteSlow(ItemCheck target)
	{  
		if(!GameCanvas.gameScreen.cameraLocked && mode == 9)
			return;
		mode = 6;
		this.target = target;
	} 
	public final void followPlayerView(ItemCheck target)
	{
		if(!GameCanvas.gameScreen.cameraLocked && mode == 9)
			return;
		mode = 8;
		this.target = target;
	}
	public final void panTo(int x, int y)
	{ 
		if(!GameCanvas.gameScreen.cameraLocked && mode == 9)
			return;
		mode = 4;
		// Stores the top-left corner that puts (x, y) at screen centre; for x = 500 on a 240-wide
		// screen panX is 380.
		this.panX = x - UiScreen.screenWidth / 2;
		this.panY = y - UiScreen.screenHeight / 2; 
	}
	public final void update()
	{
		// The camera stays frozen on the game screen while a training status text is shown.
		if(GameCanvas.currentScreen == GameCanvas.gameScreen && !TrainingScreen.statusText.equals(""))
			return;
		targetX = 0;    
		targetY = 0; 
		switch(mode)
		{   
			case 0:
			case 9:
				// Deltas are consumed once, so a scroll applied through them moves the camera a
				// single step.
				camX = camX + deltaX;
				if(deltaX != 0)	deltaX = 0;
				camY = camY + deltaY;
				if(deltaY != 0) 	deltaY = 0;
				break; 
			case 1:
				if(CharacterManager.players[targetIndex] != null)
				{ 
					if(Player.aiming) 
						return;
					targetX = CharacterManager.players[targetIndex].posX - GameCanvas.halfWidth;
					targetY = (CharacterManager.players[targetIndex].posY - GameCanvas.halfHeight) - 12;
					moveToward(3);
				}
				break;
			case 2:
				// A type 37 target 50 or more pixels above the map top leaves the camera where it
				// is; otherwise type 37 eases faster (shift 1) than other types (shift 2).
				if(target.type == 37 && target.ys[target.index] <= -50)
				{
					// target is far above the map: hold the camera
				}
				else {
					targetX = target.xs[target.index] - GameCanvas.halfWidth;  
					targetY = target.ys[target.index] - GameCanvas.halfHeight; 
					if(target.type != 37)
					{
						moveToward(2);
					}	
					else
						moveToward(1);
				}
				break;
			case 3:
				targetX = Follower.x - UiScreen.screenWidth / 4;
				targetY = Follower.y - GameCanvas.halfHeight;
				moveToward(2);
				break; 
			case 4:
				targetX = this.panX;
				targetY = this.panY; 
				moveToward(2);
				break;
			case 5:
				targetX = this.panX;
				targetY = this.panY; 
				moveToward(3);
				break; 
			case 6:
				targetX = target.xs[target.index] - GameCanvas.halfWidth;  
				targetY = target.ys[target.index] - UiScreen.screenHeight / 3;
				moveToward(1);
				break;
			case 7:
				targetX = target.xs[target.index] - GameCanvas.halfWidth;  
				targetY = target.ys[target.index] - UiScreen.screenHeight / 3;
				moveToward(1);
				break; 
			case 8:
				targetX = CharacterManager.getCurrentPlayer().posX - GameCanvas.halfWidth;  
				targetY = target.ys[target.index] - GameCanvas.halfHeight;
				moveToward(2);
				break;
			case 10:
				if(CharacterManager.getMainPlayer() != null)
				{
					targetX = CharacterManager.getMainPlayer().posX - GameCanvas.halfWidth;
					// On screens under 200 pixels high the view is lifted 40 pixels, so the player
					// sits lower on screen.
					targetY = (CharacterManager.getMainPlayer().posY - GameCanvas.halfHeight)
							- (GameCanvas.height < 200 ? 40 : 00);
					// In state 1 the camera snaps to the player instead of easing.
					if(CharacterManager.getMainPlayer().state == 1)
					{
						camX = CharacterManager.getMainPlayer().posX - GameCanvas.halfWidth;
						camY = (CharacterManager.getMainPlayer().posY - GameCanvas.halfHeight)
								- (GameCanvas.height < 200 ? 40 : 00);
					}
					moveToward(3);
				}
				break;
		}
		if(shakeType != 0)
		{
			 
			if(shakeType == 1)
			{
				camX = camX + Debug.random(-5, 5);
				camY = camY + Debug.random(-5, 5);
			}
			else if(shakeType == 2)
			{
				camX = camX + Debug.random(-20, 20);
				camY = camY + Debug.random(-20, 20); 
			}  
			else if(shakeType == 3 || shakeType == 4)
			{  
				if(GameCanvas.gameTick %3==0)
                    camY += shakeAmplitude;
                else
                   camY += -shakeAmplitude;
                if(shakeTicks % 2 == 0)
                    shakeAmplitude--;
                if (shakeAmplitude < 0) shakeAmplitude = 0;
			}  
			shakeTicks++;
			// Shake length in updates is 10 for type 3, 30 for type 4 and 5 otherwise, doubled
			// when UiScreen.isReady(); for type 3 with the UI ready the shake ends on the 21st
			// update.
			if(shakeTicks > (shakeType == 3 ? 10 : (shakeType == 4 ? 30:5)) * (UiScreen.isReady() ? 2 : 1))
			{
				shakeAmplitude = 20;
				shakeType = 0;
				shakeTicks = 0;
			}
		}
		
		if(GameCanvas.currentScreen == GameCanvas.gameScreen && mode != 5)
			clampCamera(0, MapManager.mapWidth, -1000, MapManager.mapHeight);
	}
	/**
	 * Closes the gap by diff >> amt each call, so amt 2 moves a quarter of the way: a gap of 80
	 * moves 20. The shift rounds down, so a positive gap below 2^amt no longer moves, while a
	 * negative gap always moves at least one pixel.
	 */
	private  void moveToward(int amt)
	{   
		if(camX != targetX)
		{ 
			diffX = camX - targetX;
			camX -= diffX >> amt;  
		} 	
		if(camY != targetY)
		{
			diffY = camY - targetY;
			camY -= diffY >> amt;
		}
	}
	/**
	 * The max checks run after the min checks, so on a map narrower than the screen camX ends at
	 * maxX - screenWidth, e.g. 200 - 240 = -40.
	 */
	public static void clampCamera(int minX, int maxX, int minY, int maxY)
	{
		if(Camera.camY < minY)
			Camera.camY = minY;
		if(Camera.camY > maxY - UiScreen.screenHeight)
			Camera.camY = maxY - UiScreen.screenHeight;
		if(Camera.camX < minX)
			Camera.camX = minX;
		if(Camera.camX > maxX - UiScreen.screenWidth)
			Camera.camX = maxX - UiScreen.screenWidth;
	}
	public static void translate(Graphics g)
	{
		g.translate(-camX, -camY);
	}
	/**
	 * Switches to mode 10, which follows the main player; shakeType is not changed.
	 */
	public static void shake()
	{
		mode = 10;
	}
	public static void clears() {
		mode = 0; shakeType = 0; camX = 0; camY = 0; deltaX = 0; deltaY = 0;
	}
}

/*
 * Loads the land pieces of a map and applies impacts to them. readMapFiles fills the mapFiles
 * catalogue from a stream; loadMap parses one entry into Hole objects in maps, reusing cached
 * images and requesting the rest through Network once per id. Each reply arrives through
 * cacheImage, which attaches the image, bounds imageCache and calls finishLoading when the last
 * awaited id is in. onTouch applies a hit: rock effects, each touched hole's own onTouch, hole
 * triggers, player dazing and time bomb state.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.MyMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Map size in pixels, read from the header in loadMap and used by Camera to clamp the view.
 */
public final class MapManager { public static int mapWidth, mapHeight;
	public static MenuList maps;
	public static MenuList mapFiles;
	public static boolean loading = false;
	/**
	 * Number of distinct land ids whose images loadMap requested; cacheImage compares loadedCount
	 * against it.
	 */
	private int landCount = 0;
	private int mapId;
	private int loadedCount = 0;
	/**
	 * Scratch reference shared by isBlocked and onTouch; it holds the last hole visited.
	 */
	private Hole currentHole;
	
	public static int mapFileCount = 0;
	public static MenuList imageCache;
	
	private static Image rockImage1;
	private static Image rockImage2;
	
	public static MenuList holeInfo;
	/**
	 * Ids for which loadMap passes false as the last Hole argument. It must be set before loadMap
	 * runs; a null array makes isSpecialLand throw and loadMap's catch ends the load silently.
	 */
	public static short[] specialLands;
	
	// tint colour per land id (index id - 1); 0 means no rock effect
	private static int[] landLevels;
	static
	{
		Static.regClass(11);
		cinitclone();
	}
	public static void cinitclone()
	{
		maps = new MenuList("maps");
		mapFiles = new MenuList("mapFiles");
		imageCache = new MenuList("mapImage");
		holeInfo = new MenuList("vHole Info");
		// Entries not assigned stay 0, so land ids 34 to 36, 69 and 86 to 90 get no rock effect.
		int[] ar = new int[116];
		ar[0] = 11899466;
		ar[1] = 11899466;
		ar[2] = 11899466;
		ar[3] = 4887114;
		ar[4] = 4887114;
		ar[5] = 12171116;
		ar[6] = 9624575;
		ar[7] = 9624575;
		ar[8] = 14077060;
		ar[9] = 14077060;
		ar[10] = 14077060;
		ar[11] = 14077060;
		ar[12] = 14077060;
		ar[13] = 14077060;
		ar[14] = 7104880;
		ar[15] = 14285647;
		ar[16] = 11244361;
		
		ar[17] = 12566463;
		ar[18] = 14399049;
		ar[19] = 14399049;
		ar[20] = 9013950;
		ar[21] = 9013950;
		ar[22] = 9013950;
		ar[23] = 2965409;
		ar[24] = 2965409;
		ar[25] = 2965409;
		ar[26] = 2965409;
		ar[27] = 2121992;
		ar[28] = 2121992;
		ar[29] = 2121992;
		ar[30] = 9581312;
		ar[31] = 9581312;
		ar[32] = 9581312;
		ar[36] = 14192388;
		ar[37] = 11645103;
		ar[38] = 6186362;
		ar[39] = 6186362;
		ar[40] = 6186362;
		ar[41] = 6186362;
		ar[42] = 6186362;
		ar[43] = 6186362;
		ar[44] = 6186362;
		ar[45] = 6186362;
		
		ar[46] = 50175;
		ar[47] = 50175;
		ar[48] = 50175;
		ar[49] = 50175;
		ar[50] = 50175;
		ar[51] = 50175;
		ar[52] = 50175;
		ar[53] = 16777215;
		ar[54] = 9722194;
		ar[55] = 9722194;
		ar[56] = 9722194;
		ar[57] = 9722194;
		ar[58] = 9722194;
		ar[59] = 9722194;
		ar[60] = 9722194;
		ar[61] = 9722194;
		ar[62] = 9722194;
		
		ar[63] = 6710886;
		ar[64] = 6710886;
		ar[65] = 6710886;
		ar[66] = 6710886;
		ar[67] = 6710886;
		ar[69] = 12617122;
		ar[70] = 12617122;
		ar[71] = 12617122;
		ar[72] = 12617122;
		ar[73] = 12617122;
		ar[74] = 12617122;
		ar[75] = 12617122;
		
		ar[76] = 6186362;
		ar[77] = 6186362;
		ar[78] = 6186362;
		ar[79] = 16762447;
		ar[80] = 6112568;
		ar[81] = 6112568;
		ar[82] = 6112568;
		ar[83] = 6112568;
		ar[84] = 6112568;
		ar[90] = 16777215;
		ar[91] = 16777215;
		ar[92] = 11908292;
		ar[93] = 11908292;
		ar[94] = 11908292;
		ar[95] = 11908292;
		ar[96] = 5649460;
		ar[97] = 6908265;
		ar[98] = 6908265;
		ar[99] = 9854045;
		ar[100] = 9854045;
		ar[101] = 9854045;
		ar[102] = 3429946;
		ar[103] = 13494259;
		ar[104] = 13494259;
		ar[105] = 13494259;
		ar[106] = 13494259;
		ar[107] = 13494259;
		ar[108] = 13494259;
		ar[109] = 13494259;
		ar[110] = 13494259;
		ar[111] = 13494259;
		ar[112] = 8421631;
		ar[113] = 16744591;
		ar[114] = 16744591;
		ar[115] = 8421631;
		landLevels = ar;
		rockImage1 = GameCanvas.loadImage("/eff/rock1.png");
		rockImage2 = GameCanvas.loadImage("/eff/rock2.png");
	}
	public MapManager()
	{}
	/**
	 * Finds the map by id, keeping the last match if ids repeat, then reads width and height
	 * shorts, a land count byte, and per land an id byte plus x and y shorts. A read error stops
	 * the load silently, leaving maps partly filled and finishLoading uncalled.
	 */
	public final void loadMap(int mapId)  
	{ 
		loading = false;
		this.mapId = mapId;
        byte[] res = null;
		Debug.log();
		new StringBuffer("map file size= ").append(mapFiles.size());
		Debug.log();
		for(int i = 0; i < mapFiles.size(); i++)
		{
			MapFile m = (MapFile)mapFiles.elementAt(i);
			if(m.mapId == mapId)
			{
				res = m.data;
			}
		}
		if(res != null)
		{
			try
			{   
				DataInputStream d = new DataInputStream(new ByteArrayInputStream(res));		
				Debug.log();
				
				landCount = 0;
				loadedCount = 0;
				mapWidth = d.readShort();	//width
				mapHeight = d.readShort();	//height
				// Background offset is height minus 160; a 400-pixel map gives 240.
				GraphicsUtil.bgOffset = mapHeight - 160;
				new StringBuffer("2 map w= ").append(mapWidth).append(" mapHeight=").append(mapHeight);
				Debug.log();
				int nLand = d.readUnsignedByte();
				new StringBuffer("nLand= ").append(nLand);
				Debug.log();
				int[] vHoleId = new int[nLand];
				
				// Used only as a set of ids already requested, so a land id that appears twice is
				// requested once.
				StringMap imhs = new StringMap("hash map");
				for(int i = 0; i < nLand; i++)
				{
					vHoleId[i] = d.readUnsignedByte();
					new StringBuffer("land id= ").append(vHoleId[i]);
					Debug.log();
					// reuse the cached image of this land if there is one
					if(hasCachedImage(vHoleId[i]))
					{
						// Both branches read the x and y shorts, in argument order, so the stream
						// stays aligned whether or not the image is cached.
						Hole h = new Hole(vHoleId[i], d.readShort(), d.readShort(), getCachedImage(vHoleId[i]), !isSpecialLand(vHoleId[i]));
						h.index = i;
						MapManager.maps.addElement(h);
					}
					else
					{	
							Hole h = new Hole(vHoleId[i], d.readShort(), d.readShort(), null, !isSpecialLand(vHoleId[i]));
							h.index = i;
							MapManager.maps.addElement(h);
								if(!imhs.containsKey(new StringBuffer(String.valueOf(vHoleId[i])).toString()))
								{
											Network.getInstance().sendMaterialIcon((short)vHoleId[i]);
								}
								imhs.put(new StringBuffer(String.valueOf(vHoleId[i])).toString(), new CachedImage(null, vHoleId[i]));
					}
					 
				}
				// Count of distinct uncached land ids; cacheImage counts replies against it to
				// detect the end of loading. If every land was cached this is 0, no replies come,
				// and the completion step runs here instead.
				landCount = imhs.size();
				imhs.clear();
				GraphicsUtil.setBackground(findMapFile(mapId).bgId);
				if(landCount == 0)
					finishLoading();
			}
			 
			catch(Exception ex)
			{
			}
		}
	}
	/**
	 * Returns the entry at position index, or null when index is out of range.
	 */
	public static MapFile getMapFile(int index)
	{ 
		for(int i = 0; i < mapFiles.size(); i++)
		{
			MapFile m = (MapFile)mapFiles.elementAt(i);
			if(i == index)
			{  
				return m;
			}
		}
		return null;
	}
	public static MapFile findMapFile(int mapId)
	{ 
		for(int i = 0; i < mapFiles.size(); i++)
		{
			MapFile m = (MapFile)mapFiles.elementAt(i);
			if(m.mapId == mapId)
				return m;
		}
		return null;
	}
	private static boolean isSpecialLand(int id)
	{ 
		for(int i = 0; i < specialLands.length; i++)
		{
			if(id == specialLands[i])
				return true;
		}
		return false;
	}
	/**
	 * Handles one image reply: every hole with this id gets the image, and the reply counts toward
	 * landCount. Only exact equality calls finishLoading, so replies beyond the count do not
	 * repeat it.
	 */
	public final void cacheImage(int id, Image res)
	{
		for(int i = 0; i < maps.size(); i++)
		{
			Hole h = (Hole)maps.elementAt(i);
			if(h.id == id)
			{
				h.setImage(res);
			}
		}
		 
		System.gc();
		loadedCount++;
		if(loadedCount == landCount) 
			finishLoading();
		// The image is appended even if its id is already cached; lookups then return the oldest
		// entry.
		imageCache.addElement(new CachedImage(res, id));
		// Keeps at most 30 entries, or 5 with low graphics, dropping the oldest first; with the
		// limit 5, the sixth add removes entry 0.
		int c = 30;
		if(Sprites.lowGraphics)
			c = 5;
		if(imageCache.size() >= c)
		{
			while(imageCache.size() > c)
			{
				imageCache.removeElementAt(0);
			}
		}
		
		new StringBuffer("Image map size= ").append(imageCache.size());
		Debug.log();
	}
	/** Ends a map load once every land image it needs is in. */
	private void finishLoading()
	{
		// On screen state 5 it only sends a status request; otherwise, once the midlet has started
		// and sprites are not loaded, it refreshes, hides the message box and shows the game
		// screen.
		if(GameSettings.screenState == 5)
		{
			Network.getInstance().sendRequestStatus();
		}
		new StringBuffer("CURR SCR= ").append(GameSettings.screenState);
		Debug.log();
		if(MyMidlet.started && !Sprites.loaded 
				&& GameSettings.screenState != 5)
		{
			GameCanvas.refresh();
			
			MessageBox.hide();
			if(GameCanvas.currentScreen != GameCanvas.gameScreen)
				GameCanvas.gameScreen.show();
		}
	}
	private static boolean hasCachedImage(int id)
	{
		for(int i = 0; i < imageCache.size(); i++)
		{
			CachedImage ci = (CachedImage)imageCache.elementAt(i);
			if(ci.id == id)
				return true;
		} 
		return false;
	}
	private static Image getCachedImage(int id)
	{
		for(int i = 0; i < imageCache.size(); i++)
		{
			CachedImage ci = (CachedImage)imageCache.elementAt(i);
			if(ci.id == id)
				return ci.image;
		} 
		return null;
	}
	public static boolean hasHoleFrames(int id)
	{
		for(int i = 0; i < maps.size(); i++)
		{
			Hole h = (Hole)maps.elementAt(i);
			if(h.frames != null && h.id == id)
				return true;
		}
		return false;
	}
	/**
	 * Unlike hasHoleFrames, which looks for any hole with this id and frames, this returns the
	 * first hole with this id, whose frames may be null.
	 */
	public static int[] getHoleFrames(int id)
	{
		for(int i = 0; i < maps.size(); i++)
		{
			Hole h = (Hole)maps.elementAt(i);
			if(h.id == id)
				return h.frames;
		}
		return null;
	}
	public static void addHole(Hole h)
	{ 
		maps.addElement(h);
	} 
	/**
	 * A point is blocked when it lies in a hole's bounds and that hole's pixel at the local offset
	 * is set; holes are tested in list order and the first hit wins.
	 */
	public final boolean isBlocked(int x, int y)
	{
		for(int i = 0; i < maps.size(); i++)
		{
			currentHole = (Hole)maps.elementAt(i);
			if(Debug.intersects(x, y, currentHole.x, currentHole.y, currentHole.width, currentHole.height))
			{
				if(Debug.isPixelSet(currentHole.pixelAt(x - currentHole.x, y - currentHole.y)))
					return true;
			}
		}
		return false;
	}
	/**
	 * Applies a hit of the given type centred on (x, bx), where bx is the y coordinate. The box
	 * size comes from Hole.getWidth and getHeight: a 40 by 30 hit at (100, 200) covers x 80 to 120
	 * and y 185 to 215.
	 */
	public final void onTouch(int x, int bx, byte type)
	{
		new StringBuffer("x= ").append(x).append(" y=").append(bx);
		Debug.log();
		int bx2 = Hole.getWidth(type);
		int by = Hole.getHeight(type);
		Hole.resetFlags();
		
		Hole.clearFlags();
		// Effect lists are emptied per hit and checked with containsFirst and containsSecond, so
		// each land id gets at most one tinted rock of each kind per hit.
		HoleEffects.first.removeAllElements();
		HoleEffects.second.removeAllElements();
		for(int i = 0; i < maps.size(); i++)
		{
			currentHole = (Hole)maps.elementAt(i);
			if(currentHole.active)
			{
				if(Debug.intersects(x - bx2 / 2, bx - by / 2, bx2, by, currentHole.x, currentHole.y, currentHole.width, currentHole.height))
				{
					// Only ids up to 115 have a colour; the table is read at id - 1.
					if(currentHole.id <= landLevels.length - 1)
					{
						if(!HoleEffects.containsFirst(currentHole.id))
						{
							if(landLevels[currentHole.id - 1] != 0
									 && !Sprites.lowGraphics && Client.clientType != Client.LOW_END)
							{
								
								HoleEffects.first.addElement(new HoleEffect(currentHole.id, Graphics.tintImage(rockImage1, 0.6f, landLevels[currentHole.id - 1])));
							}
						}
					}
					if(currentHole.id <= landLevels.length - 1)
					{
						if(!HoleEffects.containsSecond(currentHole.id))
						{
							if(landLevels[currentHole.id - 1] != 0
									 && !Sprites.lowGraphics && Client.clientType != Client.LOW_END)
							{
								HoleEffects.second.addElement(new HoleEffect(currentHole.id, Graphics.tintImage(rockImage2, 0.6f, landLevels[currentHole.id - 1])));
							}
						}
					}
					
					((Hole)maps.elementAt(i)).onTouch(x, bx, type);
				}
			}
		}
		// This pass hands a 0 by 0 box at the impact point to Debug.intersects, triggering holes
		// that contain that point.
		for(int i = 0; i < maps.size(); i++) {
			currentHole = (Hole)maps.elementAt(i);
			if(currentHole.active)
			{  
				if(Debug.intersects(x, bx, 0, 0, currentHole.x, currentHole.y, currentHole.width, currentHole.height))
				{
						((Hole)maps.elementAt(i)).triggerHit();
				}
			} 
		}
		
		// Players whose position lies in the hit box lose their landed state and start moving;
		// those in state 5 or with animTimer at 30 are not dazed but still move.
		for(int i = 0; i < CharacterManager.players.length; i ++)
		{  
			if(CharacterManager.players[i] != null)
			{
				if(Debug.intersects(CharacterManager.players[i].posX, CharacterManager.players[i].posY, x - bx2/2, bx - by/2, bx2, by))
				{  
					if(CharacterManager.players[i].state != 5
							&& CharacterManager.players[i].animTimer != 30)
						CharacterManager.players[i].startDazed();	//get hurt	 
					CharacterManager.players[i].landed = false;
					CharacterManager.players[i].pendingLand = true;
					CharacterManager.players[i].moving = true;
				}
			}
		}
		
		// Every unexploded time bomb is flagged, whatever its position.
		for(int i = 0; i < TrainingScreen.timeBombs.size(); i++)
		{ 
			TimeBomb b = (TimeBomb)TrainingScreen.timeBombs.elementAt(i);		 
			if(b != null && !b.exploded) 
			{	 
				b.exploded = true;
			} 
		}
	}
	public static void updateHoles() {   
		for(int i = 0; i < maps.size(); i++) {  
			if((Hole)maps.elementAt(i) != null) {
				((Hole)maps.elementAt(i)).update();
			}
		} 
	}
	public static void drawHoles(Graphics g)
	{
		if(TrainingScreen.viewLocked)
			return;
		for(int i = 0; i < maps.size(); i++) { 
			if((Hole)maps.elementAt(i) != null) {
				((Hole)maps.elementAt(i)).draw(g);
			}
		}
	}
	/**
	 * Record layout: a count byte, then per map an id byte, a length short, that many data bytes,
	 * a UTF name, an extra short and a background byte. The catalogue is emptied first; a read
	 * error keeps the maps read so far.
	 */
	public static void readMapFiles(DataInputStream d)
	{
		try
		{ 
			mapFileCount  = d.readUnsignedByte();
			new StringBuffer("num = ").append(mapFileCount);
			Debug.log();
			mapFiles.removeAllElements();

			for(int i = 0; i < mapFileCount; i++)
			{ 
				byte mapId = d.readByte();
				// The length is a signed short, so a length over 32767 reads negative and the
				// array allocation throws, ending the read.
				int len = d.readShort();
				byte[] data = new byte[len];
				d.readFully(data, 0, len);
				String mapName = d.readUTF(); 
				short extraValue = d.readShort(); 
				byte bgId = d.readByte();
				
				
				MapFile mf = new MapFile(data, mapId, mapName, extraValue, bgId);
				mapFiles.addElement(mf);
			}
			Debug.log();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Empties the land, hole info and image lists but keeps the map catalogue.
	 */
	public static void clearCache()
	{ 
		holeInfo.removeAllElements();
		maps.removeAllElements();
		imageCache.removeAllElements();
	}
	/**
	 * Leaves the lists and colour table null; cinitclone must run again before any other method
	 * here is used.
	 */
	public static void clears() {
		mapWidth = 0; mapHeight = 0; maps = null; mapFiles = null; loading = false; mapFileCount = 0; imageCache = null; holeInfo = null; specialLands = null; landLevels = null; rockImage1 = null; rockImage2 = null;
	}
}

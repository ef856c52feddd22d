/*
 * Loads map definitions and builds the land pieces of the current map. loadMapFiles fills mapFiles
 * from a stream. loadMap then finds the chosen map's bytes, sets the map size, adds one Land per
 * entry to maps, requests images missing from imageCache and loads the background. Each addImage
 * call gives an arriving image to the matching lands and counts it; when the count reaches the
 * number requested, loading ends. applyHit carves a hit into the overlapping lands, spawns tinted
 * rock debris and flags players inside the hit, while updateHoles and drawHoles drive the lands
 * each frame.
 */
package game;

import game.coreLG.GameCore;
import game.coreLG.MyMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class MapManager {
	public static int mapWidth;
	public static int mapHeight;
	public static ObjectList maps;
	public static ObjectList mapFiles;
	public static boolean mapLoaded;
	private int mapId;

	private Land currentHole;
	public static int mapFileCount;
	/**
	 * Number of distinct land ids that loadMap requested because they were not cached; addImage
	 * counts arrivals against it.
	 */
	private int landCount;
	private int loadedCount;
	/**
	 * Images kept across maps by hole id, oldest first; addImage trims the list to 5 entries in
	 * low detail and 30 otherwise.
	 */
	public static ObjectList imageCache;
	public static ObjectList holeInfo;
	/**
	 * A land id listed here builds its Land with the last constructor flag false.
	 */
	public static short[] landIds;

	// debris tint per land id (index = land id - 1), 0 means no debris
	private static int[] holeColors;
	private static Image rockImage1;
	private static Image rockImage2;
	public final void loadMap(int mapId)
	{
		mapLoaded=false;
		this.mapId=mapId;
		int selectedMapId=mapId;
		byte[] media=null;
		Debug.log();
		new StringBuffer("map file size= ").append(mapFiles.size());
		Debug.log();
		// The loop does not stop at a match, so the last entry with the id wins. An unknown id
		// leaves data null, the ByteArrayInputStream constructor then throws, and the catch
		// returns with nothing loaded.
		for(int i=0;i<mapFiles.size();i++)
		{
			MapFile mapFile = (MapFile)mapFiles.elementAt(i);
			if(mapFile.mapId==selectedMapId)
			{				
				media=mapFile.data;
			}
		}
		byte[] data=media;
		
		try
		{
			DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(data));
			Debug.log();
			landCount = 0;
			loadedCount = 0;
			// Layout: width and height shorts, an unsigned land count, then for each land an
			// unsigned id byte and two shorts passed to Land.
			mapWidth = inputStream.readShort();
			mapHeight = inputStream.readShort();
			// Example: mapHeight 600 puts the background bottom at 440.
			Background.bottomY = mapHeight - 160;
			new StringBuffer("2 map w= ").append(mapWidth).append(" mapHeight=").append(mapHeight);
			Debug.log();

			int holeCount = inputStream.readUnsignedByte();
			new StringBuffer("nLand= ").append(holeCount);
			Debug.log();
			int holeIds[] = new int[holeCount];
			StringMap tempMap = new StringMap("hash map");
			for(int i = 0; i < holeCount; i++)
			{
				holeIds[i] = inputStream.readUnsignedByte();
				new StringBuffer("land id= ").append(holeIds[i]);
				Debug.log();
				if(hasCachedImage(holeIds[i]))
				{
					// Both branches read the two shorts, so the stream stays aligned whether or
					// not the image is cached.
					Land hole = new Land(holeIds[i], inputStream.readShort(), inputStream.readShort(), getCachedImage(holeIds[i]), !isListedLand(holeIds[i]));
					hole.index = i;
					maps.addElement(hole);
				} else
				{
					Land hole = new Land(holeIds[i], inputStream.readShort(), inputStream.readShort(), null, !isListedLand(holeIds[i]));
					hole.index = i;
					maps.addElement(hole);
					// tempMap removes duplicate ids, so a missing image is requested once even
					// when several lands share it; its size becomes landCount.
					if(!tempMap.containsKey((new StringBuffer(String.valueOf(holeIds[i]))).toString()))
					{
						MessageSender.getInstance().sendMaterialIcon((short)holeIds[i]);
					}
					tempMap.add((new StringBuffer(String.valueOf(holeIds[i]))).toString(), new CachedImage(null, holeIds[i]));
				}
			}

			landCount = tempMap.size();
			tempMap.clear();
			Background.load(getMapFileById(this.mapId).bgId);
			// With nothing requested no addImage call will arrive, so the completion steps run
			// here directly.
			if(landCount == 0)
			{
				if(DialogPanel.screen == 5)
				{
					MessageSender.getInstance().sendCommand20();
				}
				if(MyMidlet.started && !Sprites.loading && DialogPanel.screen != 5)
				{
					GameCore.resetKeys();
					InfoPopup.hide();
					if(GameCore.currentScreen != GameCore.homeScreen)
					{
						GameCore.homeScreen.show();
					}
				}
			}
		}
		catch(Exception exception){return;}
	}

	/**
	 * Returns the entry at position id, not the one whose mapId equals id; null when id is out of
	 * range.
	 */
	public static MapFile getMapFile(int id)
	{
		for(int i = 0; i < mapFiles.size(); i++)
		{
			MapFile mapFile = (MapFile)mapFiles.elementAt(i);
			if(i == id)
			{
				return mapFile;
			}
		}

		return null;
	}

	public static MapFile getMapFileById(int mapId)
	{
		for(int i = 0; i < mapFiles.size(); i++)
		{
			MapFile mapFile = (MapFile)mapFiles.elementAt(i);
			if(mapFile.mapId == mapId)
			{
				return mapFile;
			}
		}

		return null;
	}

	private static boolean isListedLand(int landId)
	{
		for(int i = 0; i < landIds.length; i++)
		{
			if(landId == landIds[i])
			{
				return true;
			}
		}

		return false;
	}


	/**
	 * Every Land with this id takes the image before the arrival is counted; the image is cached
	 * even after loading has completed.
	 */
	public final void addImage(int holeId, Image holeImage)
	{
		for(int i = 0; i < maps.size(); i++)
		{
			Land hole = (Land)maps.elementAt(i);
			if(hole.holeId == holeId)
			{
				hole.setImage(holeImage);
			}
		}

		System.gc();
		loadedCount++;
		if(loadedCount == landCount)
		{
			if(DialogPanel.screen == 5)
			{
				MessageSender.getInstance().sendCommand20();
			}
			{
				new StringBuffer("CURR SCR= ").append(DialogPanel.screen);
				Debug.log();
				if(MyMidlet.started && !Sprites.loading && DialogPanel.screen != 5)
				{
					GameCore.resetKeys();
					InfoPopup.hide();
					if(GameCore.currentScreen != GameCore.homeScreen)
					{
						GameCore.homeScreen.show();
					}
				}
			}
		}
		imageCache.addElement(new CachedImage(holeImage, holeId));
		int maxCacheSize = Background.lowDetail ? 5 : 30;
		// Trims oldest first: in low detail a sixth entry is removed from index 0, leaving 5.
		if(imageCache.size() >= maxCacheSize)
		{
			while(imageCache.size() > maxCacheSize)
			{
				imageCache.removeElementAt(0);
			}
		}

		new StringBuffer("Image map size= ").append(imageCache.size());
		Debug.log();
	}

	private static boolean hasCachedImage(int holeId)
	{
		for(int i = 0; i < imageCache.size(); i++)
		{
			CachedImage cachedImage = (CachedImage)imageCache.elementAt(i);
			if(cachedImage.holeId == holeId)
			{
				return true;
			}
		}

		return false;
	}

	private static Image getCachedImage(int holeId)
	{
		for(int i = 0; i < imageCache.size(); i++)
		{
			CachedImage cachedImage = (CachedImage)imageCache.elementAt(i);
			if(cachedImage.holeId == holeId)
			{
				return cachedImage.image;
			}
		}

		return null;
	}

	/**
	 * True only when a land with this id already has non-null colors; getHoleColors returns the
	 * first matching land's colors, which may be null.
	 */
	public static boolean hasHoleColors(int holeId)
	{
		for(int i = 0; i < maps.size(); i++)
		{
			Land hole = (Land)maps.elementAt(i);
			if(hole.colors != null && hole.holeId == holeId)
			{
				return true;
			}
		}

		return false;
	}

	public static int[] getHoleColors(int holeId)
	{
		for(int i = 0; i < maps.size(); i++)
		{
			Land hole = (Land)maps.elementAt(i);
			if(hole.holeId == holeId)
			{
				return hole.colors;
			}
		}

		return null;
	}

	public static void addHole(Land hole)
	{
		maps.addElement(hole);
	}

	/**
	 * A point collides when it lies inside a land's rectangle and the land pixel at the local
	 * offset is solid; currentHole is left at the last land checked.
	 */
	public final boolean collidesWithHole(int x, int y)
	{
		for(int i = 0; i < maps.size(); i++)
		{
			currentHole = (Land)maps.elementAt(i);
			if(Debug.inRect(x, y, currentHole.x, currentHole.y, currentHole.width, currentHole.height) && Debug.isSolid(currentHole.getPixel(x - currentHole.x, y - currentHole.y)))
			{
				return true;
			}
		}

		return false;
	}

	public final void applyHit(int x, int y, byte damageType)
	{
		new StringBuffer("x= ").append(x).append(" y=").append(y);
		Debug.log();
		// The hit rectangle is centred on (x, y): a width of 40 at x 100 spans 80 to 120.
		int hitWidth = Land.getHitWidth(damageType);
		int hitHeight = Land.getHitHeight(damageType);
		Land.startHit();
		Land.clearHitMask();

		RockEffects.rocks1.removeAllElements();
		RockEffects.rocks2.removeAllElements();
		for(int i = 0; i < maps.size(); i++)
		{
			currentHole = (Land)maps.elementAt(i);
			if(currentHole.active && Debug.intersects(x - hitWidth / 2, y - hitHeight / 2, hitWidth, hitHeight, currentHole.x, currentHole.y, currentHole.width, currentHole.height))
			{
				// Debris needs a nonzero tint, no rock yet for this id, and neither low detail nor
				// a low-end device. The tint index is holeId - 1, so id 4 reads the fourth entry.
				if(currentHole.holeId <= holeColors.length - 1 && !RockEffects.hasRock1(currentHole.holeId) && holeColors[currentHole.holeId - 1] != 0 && !Background.lowDetail && Client.deviceType != Client.lowEndType)
				{
					RockEffects.rocks1.addElement(new RockImage(currentHole.holeId, Graphics.tint(rockImage1, 0.6F, holeColors[currentHole.holeId - 1])));
				}
				if(currentHole.holeId <= holeColors.length - 1 && !RockEffects.hasRock2(currentHole.holeId) && holeColors[currentHole.holeId - 1] != 0 && !Background.lowDetail && Client.deviceType != Client.lowEndType)
				{
					RockEffects.rocks2.addElement(new RockImage(currentHole.holeId, Graphics.tint(rockImage2, 0.6F, holeColors[currentHole.holeId - 1])));
				}

				((Land)maps.elementAt(i)).hit(x, y, damageType);
			}
		}

		// A second pass runs only after every overlapping land is hit; it finishes the active
		// lands that Debug.intersects matches against a zero-size rectangle at the hit point.
		for(int i = 0; i < maps.size(); i++)
		{
			currentHole = (Land)maps.elementAt(i);
			if(currentHole.active && Debug.intersects(x, y, 0, 0, currentHole.x, currentHole.y, currentHole.width, currentHole.height))
			{
				((Land)maps.elementAt(i)).finishHit();
			}
		}

		for(int i = 0; i < Session.players.length; i++)
		{
			if(Session.players[i] != null && Debug.inRect(Session.players[i].x, Session.players[i].y, x - hitWidth / 2, y - hitHeight / 2, hitWidth, hitHeight))
			{
				// Players in state 5 or phase 30 skip onHit but still get the hurt flags below.
				if(Session.players[i].state != 5 && Session.players[i].phase != 30)
				{
					Session.players[i].onHit();
				}
				Session.players[i].idle = false;
				Session.players[i].hurt = true;
				Session.players[i].hitFlag = true;
			}
		}

		// Any hit triggers every untriggered time bomb, however far away it is.
		for(int i = 0; i < TrainingScreen.timeBombs.size(); i++)
		{
			TimeBomb timeBomb = (TimeBomb)TrainingScreen.timeBombs.elementAt(i);
			if(timeBomb != null && !timeBomb.triggered)
			{
				timeBomb.triggered = true;
			}
		}
	}

	public static void updateHoles()
	{
		for(int i = 0; i < maps.size(); i++)
		{
			if((Land)maps.elementAt(i) != null)
			{
				((Land)maps.elementAt(i)).update();
			}
		}
	}

	public static void drawHoles(Graphics g)
	{
		if(TrainingScreen.localHidden)
		{
			return;
		}
		for(int i = 0; i < maps.size(); i++)
		{
			if((Land)maps.elementAt(i) != null)
			{
				((Land)maps.elementAt(i)).draw(g);
			}
		}
	}

	/**
	 * Format: a count byte, then for each map an id byte, a length short, that many data bytes, a
	 * UTF name, a short and a background id byte. On an exception the trace is printed and the
	 * entries read so far stay in mapFiles.
	 */
	public static void loadMapFiles(DataInputStream inputStream)
	{
		try
		{
			mapFileCount = inputStream.readUnsignedByte();
			new StringBuffer("num = ").append(mapFileCount);
			Debug.log();
			mapFiles.removeAllElements();
			for(int i = 0; i < mapFileCount; i++)
			{
				byte mapId = inputStream.readByte();
				short dataSize = inputStream.readShort();
				byte data[] = new byte[dataSize];
				inputStream.readFully(data, 0, dataSize);
				String mapName = inputStream.readUTF();
				short flags = inputStream.readShort();
				byte bgId = inputStream.readByte();
				MapFile mapFile = new MapFile(data, mapId, mapName, flags, bgId);
				mapFiles.addElement(mapFile);
			}

			Debug.log();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	public static void clearHoles()
	{
		holeInfo.removeAllElements();
		maps.removeAllElements();
		imageCache.removeAllElements();
	}

	/**
	 * The lists become null here, so the methods that use them throw until cinitclone recreates
	 * them.
	 */
	public static void clears()
	{
		mapWidth = 0;
		mapHeight = 0;
		maps = null;
		mapFiles = null;
		mapLoaded = false;
		mapFileCount = 0;
		imageCache = null;
		holeInfo = null;
		landIds = null;
		holeColors = null;
		rockImage1 = null;
		rockImage2 = null;
	}

	static 
	{
		// Registers with Static under id 11 and builds the lists, the debris tints and the rock
		// images.
		Static.regClass(11);cinitclone();
	}

	public static void cinitclone()
	{
		maps = new ObjectList("maps");
		mapFiles = new ObjectList("mapFiles");
		imageCache = new ObjectList("mapImage");
		holeInfo = new ObjectList("vHole Info");
		
		holeColors =
		new int[]{
			11899466
			, 11899466
			, 11899466
			, 4887114
			, 4887114
			, 12171116
			, 9624575
			, 9624575
			, 14077060
			, 14077060
			, 14077060
			, 14077060
			, 14077060
			, 14077060
			, 7104880
			, 14285647
			, 11244361
			, 12566463
			, 14399049
			, 14399049
			, 9013950
			, 9013950
			, 9013950
			, 2965409
			, 2965409
			, 2965409
			, 2965409
			, 2121992
			, 2121992
			, 2121992
			, 9581312
			, 9581312
			, 9581312
			, 0
			, 0
			, 0
			, 14192388
			, 11645103
			, 6186362
			, 6186362
			, 6186362
			, 6186362
			, 6186362
			, 6186362
			, 6186362
			, 6186362
			, 50175
			, 50175
			, 50175
			, 50175
			, 50175
			, 50175
			, 50175
			, 16777215
			, 9722194
			, 9722194
			, 9722194
			, 9722194
			, 9722194
			, 9722194
			, 9722194
			, 9722194
			, 9722194
			, 6710886
			, 6710886
			, 6710886
			, 6710886
			, 6710886
			, 0
			, 12617122
			, 12617122
			, 12617122
			, 12617122
			, 12617122
			, 12617122
			, 12617122
			, 6186362
			, 6186362
			, 6186362
			, 16762447	
			, 6112568
			, 6112568
			, 6112568
			, 6112568
			, 6112568
			, 0
			, 0
			, 0
			, 0
			, 0
			, 16777215
			, 16777215
			, 11908292
			, 11908292
			, 11908292
			, 11908292
			, 5649460
			, 6908265
			, 6908265
			, 9854045
			, 9854045
			, 9854045
			, 3429946
			, 13494259
			, 13494259
			, 13494259
			, 13494259
			, 13494259
			, 13494259
			, 13494259
			, 13494259
			, 13494259
			, 8421631
			, 16744591
			, 16744591
			, 8421631
		};
		
		// Loaded once here; applyHit tints a copy of each for every land id that needs debris.
		rockImage1 = GameCore.loadImage("/eff/rock1.png");
		rockImage2 = GameCore.loadImage("/eff/rock2.png");
	}

}

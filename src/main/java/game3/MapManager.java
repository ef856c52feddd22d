/*
 * Owns the lands of the current map and the caches behind them. readMapFiles fills mapFiles from a
 * stream; loadMap parses one map's data into Land objects in maps, reusing cached images from
 * mapImages and requesting missing ones; onImageLoaded attaches each arriving image and closes
 * loading once every requested id has come back. During play, isBlocked tests terrain solidity,
 * onTap cuts holes and knocks actors loose, and updateLands and drawLands drive the lands each
 * frame. All lists are static, and clears sets them to null, so cinitclone must run again before
 * any other method is used.
 */
package game3;

import d.coreLG.GraphicsUtil;
import d.coreLG.MyMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class MapManager {
   public static int mapWidth;
   public static int mapHeight;
   /**
    * Every Land of the loaded map; loadMap appends without clearing it, so old lands stay until
    * resetMapData runs.
    */
   public static MenuList maps;
   public static MenuList mapFiles;
   public static boolean loading;
   private int mapId;
   private Land currentLand;
   public static int fileCount;
   private int landCount = 0;
   private int loadedCount = 0;
   /**
    * Image cache keyed by land id, oldest entry first, trimmed in onImageLoaded.
    */
   public static MenuList mapImages;
   public static MenuList holeInfo;
   /**
    * cinitclone does not set this, so it must be non-null before loadMap runs.
    */
   public static short[] fixedLandIds;
   private static int[] landEffects;
   private static Image rockImage1;
   private static Image rockImage2;

   public final void loadMap(int mapIndex) {
      loading = false;
      this.mapId = mapIndex;
      byte[] mapData = null;

      Format.debug();
      new StringBuffer("map file size= ").append(mapFiles.size());
      Format.debug();

      // The scan does not stop at a match, so if two records share an id the last one is used.
      for(int i = 0; i < mapFiles.size(); ++i) {
         MapData md = (MapData)mapFiles.elementAt(i);
         if(md.mapId == mapIndex) {
            mapData = md.data;
         }
      }
        // Any read failure, including no record for mapIndex, ends parsing silently and leaves the
        // lands read so far in maps.
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(mapData));
            Format.debug();
            this.landCount = 0;
            this.loadedCount = 0;
            // Layout: width and height shorts, a land count byte, then for each land an id byte
            // and two shorts passed to the Land constructor.
            mapWidth = in.readShort();
            mapHeight = in.readShort();
            // The background bottom sits 160 pixels above the map bottom, for example 200 for a
            // map 360 high.
            Background.bottomY = mapHeight - 160;
            new StringBuffer("2 map w= ").append(mapWidth).append(" mapHeight=").append(mapHeight);
            Format.debug();
            int nLand = in.readUnsignedByte();
            new StringBuffer("nLand= ").append(nLand);
            Format.debug();
            int[] landIds = new int[nLand];
            StringMap hashMap = new StringMap("hash map");

            int landId;
            for(int i = 0; i < nLand; ++i) {
               landIds[i] = in.readUnsignedByte();
               landId = landIds[i];
               new StringBuffer("land id= ").append(landId);
               Format.debug();
               if(hasMapImage(landId)) {
                  // The last argument is true when the id is not listed in fixedLandIds.
                  Land cachedLand = new Land(landId, in.readShort(), in.readShort(), getMapImage(landId), !isFixedLand(landId));
                  cachedLand.landIndex = i;
                  maps.addElement(cachedLand);
               } else {
                  Land newLand = new Land(landId, in.readShort(), in.readShort(), null, !isFixedLand(landId));
                  newLand.landIndex = i;
                  maps.addElement(newLand);
                  // request each missing land image only once
                  if(!hashMap.containsKey(Integer.toString(landId))) {
                     NetSender.getInstance().sendMaterialIcon((short)landId);
                  }

                  hashMap.putEntry(Integer.toString(landId), new ImageEntry(null, landId));
               }
            }

            // landCount is the number of distinct ids requested, which onImageLoaded counts up to;
            // lands 3, 3 and 7 with no cached images give 2.
            this.landCount = hashMap.size();
            hashMap.clear();
            Background.load(findMapFile(this.mapId).bgId);
            // When every image was cached no reply will arrive, so loading is finished here with
            // the same steps onImageLoaded uses.
            if(this.landCount == 0) {
               if(Settings.currentScreen == 5) {
                  NetSender.getInstance().sendQuit();
               }
               if(MyMidlet.started && !Sprites.loadingPage && Settings.currentScreen != 5) {
                  GraphicsUtil.closeLoading();
                  Banner.hideMessage();
                  if(GraphicsUtil.currentScreen != GraphicsUtil.mainScreen) {
                     GraphicsUtil.mainScreen.show();
                  }
               }
            }
         } catch (Exception e) {
         }
   }

   /**
    * Looks up by list position, not by map id, and returns null when index is out of range.
    */
   public static MapData getMapFileByIndex(int index) {
      for(int i = 0; i < mapFiles.size(); ++i) {
         MapData mapData = (MapData)mapFiles.elementAt(i);
         if(i == index) {
            return mapData;
         }
      }

      return null;
   }

   /**
    * Returns the first record whose mapId matches, or null.
    */
   public static MapData findMapFile(int targetId) {
      for(int i = 0; i < mapFiles.size(); ++i) {
         MapData mapData = (MapData)mapFiles.elementAt(i);
         if(mapData.mapId == targetId) {
            return mapData;
         }
      }

      return null;
   }

   private static boolean isFixedLand(int id) {
      for(int i = 0; i < fixedLandIds.length; ++i) {
         if(id == fixedLandIds[i]) {
            return true;
         }
      }

      return false;
   }

   /**
    * Sets the image on every land with this id, since one id can appear several times in a map.
    */
   public final void onImageLoaded(int landId, Image image) {
      for(int i = 0; i < maps.size(); ++i) {
         Land land = (Land)maps.elementAt(i);
         if(land.id == landId) {
            land.setImage(image);
         }
      }

      System.gc();
      ++this.loadedCount;
      // Equality means only the load that brings the count to landCount finishes loading; further
      // images do not repeat it.
      if(this.loadedCount == this.landCount) {
         // Screen 5 sends a quit message instead of returning to the main screen.
         if(Settings.currentScreen == 5) {
            NetSender.getInstance().sendQuit();
         }

         new StringBuffer("CURR SCR= ").append(Settings.currentScreen);
         Format.debug();
         if(MyMidlet.started && !Sprites.loadingPage && Settings.currentScreen != 5) {
            GraphicsUtil.closeLoading();
            Banner.hideMessage();
            if(GraphicsUtil.currentScreen != GraphicsUtil.mainScreen) {
               GraphicsUtil.mainScreen.show();
            }
         }
      }

      mapImages.addElement(new ImageEntry(image, landId));
      // Oldest entries are dropped from the front: with a limit of 30 and 31 entries, index 0 is
      // removed, leaving the 30 newest.
      int maxImages = Background.lowMemory?5:30;
      if(mapImages.size() >= maxImages) {
         while(mapImages.size() > maxImages) {
            mapImages.removeElementAt(0);
         }
      }

      new StringBuffer("Image map size= ").append(mapImages.size());
      Format.debug();
   }

   private static boolean hasMapImage(int id) {
      for(int i = 0; i < mapImages.size(); ++i) {
         ImageEntry ime = (ImageEntry)mapImages.elementAt(i);
         if(ime.id == id) {
            return true;
         }
      }

      return false;
   }

   private static Image getMapImage(int id) {
      for(int i = 0; i < mapImages.size(); ++i) {
         ImageEntry ime = (ImageEntry)mapImages.elementAt(i);
         if(ime.id == id) {
            return ime.image;
         }
      }

      return null;
   }

   public static boolean hasHoles(int landId) {
      for(int i = 0; i < maps.size(); ++i) {
         Land land = (Land)maps.elementAt(i);
         if(land.holes != null && land.id == landId) {
            return true;
         }
      }

      return false;
   }

   public static int[] getHoleData(int landId) {
      for(int i = 0; i < maps.size(); ++i) {
         Land land = (Land)maps.elementAt(i);
         if(land.id == landId) {
            return land.holes;
         }
      }

      return null;
   }

   public static void addLand(Land land) {
      maps.addElement(land);
   }

   /**
    * Returns true for the first land whose rectangle holds the point and whose pixel there, in
    * land-local coordinates, is solid; overlapping lands are checked in list order.
    */
   public final boolean isBlocked(int x, int y) {
      for(int i = 0; i < maps.size(); ++i) {
         this.currentLand = (Land)maps.elementAt(i);
         if(Format.pointInRect(x, y, this.currentLand.x, this.currentLand.y, this.currentLand.width, this.currentLand.height)) {
            if(Format.isSolid(this.currentLand.getPixel(x - this.currentLand.x, y - this.currentLand.y))) {
               return true;
            }
         }
      }

      return false;
   }

   public final void onTap(int x, int y, byte tapType) {
      new StringBuffer("x= ").append(x).append(" y=").append(y);
      Format.debug();
      // The hole rectangle is centred on the tap: a hole 40 wide at x 100 spans 80 to 120.
      int maxX = Land.holeWidth(tapType);
      int maxY = Land.holeHeight(tapType);
      // Shared Land buffers and both effect lists are cleared first so each tap starts with no
      // leftover state.
      Land.resetBounds();
      Land.resetMask();
      EffectManager.effectList.removeAllElements();
      EffectManager.imageList.removeAllElements();

      // cut the hole into every destructible land it touches and spawn tinted rock debris
      for(int i = 0; i < maps.size(); ++i) {
         this.currentLand = (Land)maps.elementAt(i);
         if(this.currentLand.destructible && Format.rectsIntersect(x - maxX / 2, y - maxY / 2, maxX, maxY, this.currentLand.x, this.currentLand.y, this.currentLand.width, this.currentLand.height)) {
            // Debris needs a nonzero tint for the land, no existing effect for that id, normal
            // memory and a non-training mode; each rock image is tinted into its own list.
            if(this.currentLand.id <= landEffects.length - 1 && !EffectManager.hasLandEffect(this.currentLand.id) && landEffects[this.currentLand.id - 1] != 0 && !Background.lowMemory && Client.mode != Client.trainingMode) {
               EffectManager.effectList.addElement(new LandEffect(this.currentLand.id, Graphics.tint(rockImage1, 0.6F, landEffects[this.currentLand.id - 1])));
            }

            if(this.currentLand.id <= landEffects.length - 1 && !EffectManager.hasLandImage(this.currentLand.id) && landEffects[this.currentLand.id - 1] != 0 && !Background.lowMemory && Client.mode != Client.trainingMode) {
               EffectManager.imageList.addElement(new LandEffect(this.currentLand.id, Graphics.tint(rockImage2, 0.6F, landEffects[this.currentLand.id - 1])));
            }

            this.currentLand.makeHole(x, y, tapType);
         }
      }

      for(int i = 0; i < maps.size(); ++i) {
         this.currentLand = (Land)maps.elementAt(i);
         // A zero-size rectangle at the tap point selects lands that contain the tap itself, and
         // commit runs once for each such land.
         if(this.currentLand.destructible && Format.rectsIntersect(x, y, 0, 0, this.currentLand.x, this.currentLand.y, this.currentLand.width, this.currentLand.height)) {
            maps.elementAt(i);
            Land.commit();
         }
      }

      for(int i = 0; i < World.actors.length; ++i) {
         // Every actor inside the hole loses its footing and is rechecked, but fall() is called
         // only for actors not in status 5 and not of kind 30.
         if(World.actors[i] != null && Format.pointInRect(World.actors[i].x, World.actors[i].y, x - maxX / 2, y - maxY / 2, maxX, maxY)) {
            if(World.actors[i].status != 5 && World.actors[i].kind != 30) {
               Actor actor = World.actors[i];
               actor.fall();
            }

            World.actors[i].standing = false;
            World.actors[i].falling = true;
            World.actors[i].needsCheck = true;
         }
      }

      // Every untriggered bomb is triggered on any tap, wherever it lies.
      for(int i = 0; i < TrainingScreen.timeBombs.size(); ++i) {
         TimeBomb bomb;
         if((bomb = (TimeBomb)TrainingScreen.timeBombs.elementAt(i)) != null && !bomb.triggered) {
            bomb.triggered = true;
         }
      }
   }

   public static void updateLands() {
      for(int i = 0; i < maps.size(); ++i) {
         // Null entries are skipped.
         if((Land)maps.elementAt(i) != null) {
            ((Land)maps.elementAt(i)).update();
         }
      }

   }

   public static void drawLands(Graphics g) {
      // Nothing is drawn while the training screen is hidden.
      if(!TrainingScreen.hidden) {
         for(int i = 0; i < maps.size(); ++i) {
            if((Land)maps.elementAt(i) != null) {
               ((Land)maps.elementAt(i)).paint(g);
            }
         }

      }
   }

   /**
    * Each record is an id byte, a data length short, the data bytes, a UTF name, an extra short
    * and a background id byte; an exception stops reading and keeps the records already added.
    */
   public static void readMapFiles(DataInputStream input) {
      try {
         fileCount = input.readUnsignedByte();
         new StringBuffer("num = ").append(fileCount);
         Format.debug();
         // Replaces any earlier list rather than appending to it.
         mapFiles.removeAllElements();

         for(int i = 0; i < fileCount; ++i) {
            byte mapId = input.readByte();
            short dataLen = input.readShort();
            byte[] data = new byte[dataLen];
            // Reads all dataLen bytes, even when the stream delivers them in pieces.
            input.readFully(data, 0, dataLen);
            String name = input.readUTF();
            short extraValue = input.readShort();
            byte bgId = input.readByte();
            MapData mapData = new MapData(data, mapId, name, extraValue, bgId);
            mapFiles.addElement(mapData);
         }

         Format.debug();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Drops lands, hole info and cached images but keeps mapFiles, so loadMap can run again for any
    * known map.
    */
   public static void resetMapData() {
      holeInfo.removeAllElements();
      maps.removeAllElements();
      mapImages.removeAllElements();
   }

   /**
    * Sets the lists to null; cinitclone must rebuild them before other methods run.
    */
   public static void clears() {
      mapWidth = 0;
      mapHeight = 0;
      maps = null;
      mapFiles = null;
      loading = false;
      fileCount = 0;
      mapImages = null;
      holeInfo = null;
      fixedLandIds = null;
      landEffects = null;
      rockImage1 = null;
      rockImage2 = null;
   }

   static {
      Static.regClass(11);
      cinitclone();
   }

   public static void cinitclone() {
      maps = new MenuList("maps");
      mapFiles = new MenuList("mapFiles");
      mapImages = new MenuList("mapImage");
      holeInfo = new MenuList("vHole Info");
      // debris tint per land id (index is id - 1), 0 means no debris
      landEffects = new int[]{11899466, 11899466, 11899466, 4887114, 4887114, 12171116, 9624575, 9624575, 14077060, 14077060, 14077060, 14077060, 14077060, 14077060, 7104880, 14285647, 11244361, 12566463, 14399049, 14399049, 9013950, 9013950, 9013950, 2965409, 2965409, 2965409, 2965409, 2121992, 2121992, 2121992, 9581312, 9581312, 9581312, 0, 0, 0, 14192388, 11645103, 6186362, 6186362, 6186362, 6186362, 6186362, 6186362, 6186362, 6186362, 50175, 50175, 50175, 50175, 50175, 50175, 50175, 16777215, 9722194, 9722194, 9722194, 9722194, 9722194, 9722194, 9722194, 9722194, 9722194, 6710886, 6710886, 6710886, 6710886, 6710886, 0, 12617122, 12617122, 12617122, 12617122, 12617122, 12617122, 12617122, 6186362, 6186362, 6186362, 16762447, 6112568, 6112568, 6112568, 6112568, 6112568, 0, 0, 0, 0, 0, 16777215, 16777215, 11908292, 11908292, 11908292, 11908292, 5649460, 6908265, 6908265, 9854045, 9854045, 9854045, 3429946, 13494259, 13494259, 13494259, 13494259, 13494259, 13494259, 13494259, 13494259, 13494259, 8421631, 16744591, 16744591, 8421631};
      // Base debris images that onTap tints for each land.
      rockImage1 = GraphicsUtil.loadImage("/eff/rock1.png");
      rockImage2 = GraphicsUtil.loadImage("/eff/rock2.png");
   }
}

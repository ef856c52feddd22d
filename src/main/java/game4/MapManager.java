/*
 * Loads map layouts from downloaded map files, builds the list of land tiles, and fetches missing
 * land images while counting them in. loadMapFiles fills mapFiles from a stream. loadMap then
 * parses the chosen file's bytes into MapTile objects in maps, taking images from imageCache when
 * present and otherwise requesting them through PacketSender, once per land id. onImageLoaded
 * gives each arriving image to the matching tiles. When the last requested image arrives, or at
 * once if none was needed, the screens are refreshed. Touches pass through onTouch to tiles,
 * fighters and time bombs.
 */
package game4;

import game4.coreLG.Game;
import game4.coreLG.MyMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class MapManager {

    /**
     * Map size in pixels, read by loadMap; update in Camera clamps the battle camera with these
     * values.
     */
    public static int mapWidth;
    public static int mapHeight;
    private int currentMapId;

    public static boolean loading;
    public static ItemList maps;          // ← primary storage  (MapTile[])
    public static ItemList mapFiles;

    public static int mapFileCount;

    private int landCount = 0;      // number of land images requested
    private int loadedImageCount = 0;      // how many have finished loading

    /**
     * List of ImageEntry objects shared across loads, oldest first; onImageLoaded trims it to 5 or
     * 30 entries.
     */
    public static ItemList imageCache;
    public static ItemList holeInfo;
    private MapTile currentTile;

    /**
     * Land ids whose tiles get false as the last constructor argument. Must be set before loadMap,
     * since isHoleLand reads its length.
     */
    public static short[] holeLandIds;

    public final void loadMap(int mapIdToLoad) {

        loading = false;

        currentMapId = mapIdToLoad;

        int currentMapId = mapIdToLoad;

        byte[] mapBytes = null;
        Diagnostics.log();
        new StringBuffer("map file size= ").append(mapFiles.size());
        Diagnostics.log();
        // There is no break, so when several files share the id, the last one's bytes are used.
        for (int i = 0; i < mapFiles.size(); i++) {
            MapFile mf = (MapFile) mapFiles.elementAt(i);
            if (mf.mapId == currentMapId) {
                mapBytes = mf.data;
            }
        }

        try {
            DataInputStream dis =
                    new DataInputStream(
                    new ByteArrayInputStream(mapBytes));
            
            Diagnostics.log();
            landCount = 0;
            loadedImageCount = 0;
            mapWidth = dis.readShort();
            mapHeight = dis.readShort();
            // Example: a map 400 pixels high gives a viewOffset of 240.
            Config.viewOffset = mapHeight - 160;

            new StringBuffer("2 map w= ").append(mapWidth).append(" mapHeight=").append(mapHeight);
            Diagnostics.log();

            int nLand = dis.readUnsignedByte();
            new StringBuffer("nLand= ").append(nLand);
            Diagnostics.log();

            int[] ids = new int[nLand];

            // Records the land ids already requested during this load, so each distinct missing id
            // is requested only once.
            NamedTable hm = new NamedTable("hash map");

            for (int i = 0; i < nLand; i++) {
                ids[i] = dis.readUnsignedByte();
                new StringBuffer("land id= ").append(ids[i]);
                Diagnostics.log();

                if (hasCachedImage(ids[i])) {
                    // Java evaluates arguments left to right, so the two shorts are read in stream
                    // order after the id.
                    MapTile t =
                            new MapTile(
                            ids[i],
                            dis.readShort(),
                            dis.readShort(),
                            getCachedImage(ids[i]),
                            !isHoleLand(ids[i]));
                    t.index = i;

                    // Tiles are appended; maps is not emptied here.
                    maps.addElement(t);
                } else {
                    MapTile t =
                            new MapTile(
                            ids[i],
                            dis.readShort(),
                            dis.readShort(),
                            null,
                            !isHoleLand(ids[i]));
                    t.index = i;

                    maps.addElement(t);
                    if (!hm.containsKey(String.valueOf(ids[i]))) {
                        PacketSender.getInstance().sendMaterialIcon((short) ids[i]);
                    }
                    hm.put(String.valueOf(ids[i]), new ImageEntry(null, ids[i]));
                }
            }
            // Becomes the number of distinct uncached ids; e.g. missing ids 3, 3 and 7 give 2.
            // This is the number of onImageLoaded calls that completes the load.
            landCount = hm.size();
            hm.clear();
            Config.setBackground(findMapFile(currentMapId).bgId);
            // With every land image cached no callback arrives, so the post-load steps run here.
            if (landCount == 0) {
                // Runs the same completion steps that onImageLoaded runs after the last image.
                if (ChatScreen.screenId == 5) {
                    PacketSender.getInstance().sendRequestBack();
                }
                if (MyMidlet.running && !Pause.paused && ChatScreen.screenId != 5) {
                    Game.updateScreen();
                    MessageBox.hide();
                    if (Game.screen != Game.menuScreen) {
                        Game.menuScreen.refresh();
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Returns the entry at position i, or null when i is negative or past the end.
     */
    public static MapFile getMapFileAt(int i) {
        for (int j = 0; j < mapFiles.size(); j++) {
            MapFile mf = (MapFile) mapFiles.elementAt(j);
            if (j == i) {
                return mf;
            }
        }
        return null;
    }

    /**
     * Unlike the scan in loadMap, this returns the first file with the id.
     */
    public static MapFile findMapFile(int mapId) {
        for (int i = 0; i < mapFiles.size(); i++) {
            MapFile mf = (MapFile) mapFiles.elementAt(i);
            if (mf.mapId == mapId) {
                return mf;
            }
        }
        return null;
    }

    private static boolean isHoleLand(int landId) {
        for (int i = 0; i < holeLandIds.length; i++) {
            if (landId == holeLandIds[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every tile with this land id gets the image, since one land can appear as several tiles.
     */
    public final void onImageLoaded(int landId, Image img) {
        for (int i = 0; i < maps.size(); i++) {
            MapTile t = (MapTile) maps.elementAt(i);
            if (t.id == landId) {
                t.setImage(img);
            }
        }

        System.gc();

        loadedImageCount++;

        // Equality fires once, on the call that brings the count up to landCount.
        if (loadedImageCount == landCount) {
            if (ChatScreen.screenId == 5) {
                PacketSender.getInstance().sendRequestBack();
            }
            new StringBuffer("CURR SCR= ").append(ChatScreen.screenId);
            Diagnostics.log();
            if (MyMidlet.running && !Pause.paused && ChatScreen.screenId != 5) {
                Game.updateScreen();
                MessageBox.hide();
                if (Game.screen != Game.menuScreen) {
                    Game.menuScreen.refresh();
                }
            }
        }

        // Cached after the completion steps, so later loads of the same land id can reuse the
        // image.
        imageCache.addElement(new ImageEntry(img, landId));

        final int maxSize = Config.lowMemory ? 5 : 30;
        // Example: with lowMemory the limit is 5, so adding a sixth entry removes the oldest and
        // leaves 5.
        if (imageCache.size() >= maxSize) {
            while (imageCache.size() > maxSize) {
                imageCache.removeElementAt(0);
            }
        }
        new StringBuffer("Image map size= ").append(imageCache.size());
        Diagnostics.log();
    }

    /**
     * The cache can hold duplicate ids; this method and getCachedImage both stop at the oldest
     * one.
     */
    private static boolean hasCachedImage(int landId) {
        for (int i = 0; i < imageCache.size(); i++) {
            ImageEntry e = (ImageEntry) imageCache.elementAt(i);
            if (e.id == landId) {
                return true;
            }
        }
        return false;
    }

    private static Image getCachedImage(int landId) {
        for (int i = 0; i < imageCache.size(); i++) {
            ImageEntry e = (ImageEntry) imageCache.elementAt(i);
            if (e.id == landId) {
                return e.image;
            }
        }

        return null;
    }

    /**
     * True only when some tile of this id has frames set. getAnimFrames instead returns the frames
     * of the first tile with the id, which may be null.
     */
    public static boolean hasAnimFrames(int id) {
        for (int i = 0; i < maps.size(); i++) {
            MapTile t = (MapTile) maps.elementAt(i);
            if (t.animFrames != null && t.id == id) {
                return true;
            }
        }

        return false;
    }

    public static int[] getAnimFrames(int id) {
        for (int i = 0; i < maps.size(); i++) {
            MapTile t = (MapTile) maps.elementAt(i);
            if (t.id == id) {
                return t.animFrames;
            }
        }
        return null;
    }

    public static void addTile(MapTile tile) {
        maps.addElement(tile);
    }

    /**
     * Checks bounding boxes first, then the tile's mask at tile-local coordinates, and returns
     * true at the first opaque pixel. currentTile is left on the last tile examined.
     */
    public final boolean hitTest(int pointerX, int pointerY) {
        for (int i = 0; i < maps.size(); i++) {
            currentTile = (MapTile) maps.elementAt(i);
            if (Diagnostics.pointInRect(
                    pointerX, pointerY, currentTile.x, currentTile.y, currentTile.width, currentTile.height)) {
                final int px = pointerX - currentTile.x;
                final int py = pointerY - currentTile.y;
                if (Diagnostics.isOpaque(currentTile.maskAt(px, py))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A zero entry means onTouch adds no rock overlay for that land.
     */
    private static int[] landCosts;

    public final void onTouch(int px, int py, byte selectMode) {
        new StringBuffer("x= ").append(px).append(" y=").append(py);
        Diagnostics.log();
        // The touch area has this width and height, centred on the touch point; e.g. a width of 40
        // starts it at px - 20.
        final int touchR = MapTile.widthOf(selectMode);
        final int touchR2 = MapTile.heightOf(selectMode);

        // Earlier hits, selections and overlays are cleared, so each touch starts fresh.
        MapTile.resetHits();
        MapTile.resetSelection();

        OverlayLists.rock1Overlays.removeAllElements();
        OverlayLists.rock2Overlays.removeAllElements();

        // overlay rock over material selected
        for (int i = 0; i < maps.size(); i++) {
            currentTile = (MapTile) maps.elementAt(i);
            if (currentTile.active && Diagnostics.overlapsRect(
                    px - (touchR / 2),
                    py - (touchR2 / 2),
                    touchR,
                    touchR2,
                    currentTile.x,
                    currentTile.y,
                    currentTile.width,
                    currentTile.height)) {
                // Tile id 5 reads landCosts[4]. Overlays are skipped in low memory, in ready mode,
                // for zero entries and for an id that is already overlaid.
                if ((currentTile.id <= landCosts.length - 1)
                        && !OverlayLists.hasRock1(currentTile.id)
                        && landCosts[currentTile.id - 1] != 0
                        && !Config.lowMemory) {
                    if (Battle.mode != Battle.readyMode) {
                        OverlayLists.rock1Overlays.addElement(new TileOverlay(
                                currentTile.id,
                                Graphics.blend(rock1Image, 0.6f, landCosts[currentTile.id - 1])));
                    }
                }

                if ((currentTile.id <= landCosts.length - 1)
                        && !OverlayLists.hasRock2(currentTile.id)
                        && landCosts[currentTile.id - 1] != 0
                        && !Config.lowMemory) {
                    if (Battle.mode != Battle.readyMode) {
                        OverlayLists.rock2Overlays.addElement(new TileOverlay(
                                currentTile.id,
                                Graphics.blend(rock2Image, 0.6f, landCosts[currentTile.id - 1])));
                    }
                }

                ((MapTile) maps.elementAt(i)).onTouch(px, py, selectMode);
                

            }
        }

        // mark tiles lying under the touch point
        for (int i = 0; i < maps.size(); i++) {
            currentTile = (MapTile) maps.elementAt(i);
            // A zero-size rectangle at the point marks only the tiles under the touch point
            // itself.
            if (currentTile.active && Diagnostics.overlapsRect(
                    px,
                    py,
                    0,
                    0,
                    currentTile.x,
                    currentTile.y,
                    currentTile.width,
                    currentTile.height)) {
                ((MapTile) maps.elementAt(i)).onHit();
            }
        }

        // handle fighters
        for (int i = 0; i < ActorList.fighters.length; i++) {
            // Each fighter is tested by its position point alone against the touch area.
            if (ActorList.fighters[i] != null && Diagnostics.pointInRect(
                    ActorList.fighters[i].posX,
                    ActorList.fighters[i].posY,
                    px - (touchR / 2),
                    py - (touchR2 / 2),
                    touchR,
                    touchR2)) {
                // Fighters in state 5, or with stateTimer exactly 30, are not hurt again, but they
                // are still marked below.
                if (ActorList.fighters[i].state != 5 && ActorList.fighters[i].stateTimer != 30) {
                    ActorList.fighters[i].enterHurt();
                }
                ActorList.fighters[i].collidable = false;
                ActorList.fighters[i].selected = true;
                ActorList.fighters[i].updated = true;
            }
        }

        // Every pending time bomb is marked done, wherever it lies.
        for (int i = 0; i < BattleScreen.timeBombs.size(); i++) {
            Effect e = (Effect) BattleScreen.timeBombs.elementAt(i);
            if (e != null && !e.done) {
                e.done = true;
            }
        }
    }

    public static void updateAll() {
        for (int i = 0; i < maps.size(); i++) {
            if ((MapTile) maps.elementAt(i) != null) {
                ((MapTile) maps.elementAt(i)).update();
            }
        }
    }

    public static void drawAll(Graphics g) {
        // No tiles are drawn while the battle camera is locked.
        if (BattleScreen.cameraLocked) {
            return;
        }
        for (int i = 0; i < maps.size(); i++) {
            if ((MapTile) maps.elementAt(i) != null) {
                ((MapTile) maps.elementAt(i)).draw(g);
            }
        }
    }

    /**
     * Layout: one unsigned count byte, then for each file an id byte, a length short, that many
     * bytes, a UTF name, a short and a background byte.
     */
    public static void loadMapFiles(DataInputStream dis) {
        try {
            mapFileCount = dis.readUnsignedByte();
            new StringBuffer("num = ").append(mapFileCount);
            Diagnostics.log();
            // The list is cleared first, so a failed read leaves only the files parsed before the
            // failure.
            mapFiles.removeAllElements();

            for (int i = 0; i < mapFileCount; i++) {
                //read map id
                byte id = dis.readByte();
                //read length of map file
                int len = dis.readShort();
                byte[] bytes = new byte[len];
                // Reads all len bytes, even when the stream delivers them in pieces.
                dis.readFully(bytes, 0, len);
                String mapName = dis.readUTF();
                // This short becomes the MapFile's spawnIndex.
                short seed = dis.readShort();
                byte bgId = dis.readByte();
                MapFile mapFile = new MapFile(bytes, id, mapName, seed, bgId);
                mapFiles.addElement(mapFile);
            }
            Diagnostics.log();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Image rock1Image;
    private static Image rock2Image;

    public MapManager() {
    }

    static {
        Static.regClass(11);
        cinitclone();
    }

    public static void cinitclone() {
        maps = new ItemList("maps");
        mapFiles = new ItemList("mapFiles");
        imageCache = new ItemList("mapImage");
        holeInfo = new ItemList("vHole Info");
        // overlay colours, indexed by land id - 1
        landCosts = new int[]{
            11899466, 11899466, 11899466, 4887114,      //0 - 3
            4887114, 12171116, 9624575, 9624575,        //4 - 7
            14077060, 14077060, 14077060, 14077060,     //8 - 11
            14077060, 14077060, 7104880, 14285647,      //12 - 15
            11244361, 12566463, 14399049, 14399049,     //16 - 19
            9013950, 9013950, 9013950, 2965409,         //20 - 23
            2965409, 2965409, 2965409, 2121992,         //24 - 27
            2121992, 2121992, 9581312, 9581312,         //28 - 31
            9581312, 0, 0, 0,                           //32 - 35
            14192388, 11645103, 6186362, 6186362,       //36 - 39
            6186362, 6186362, 6186362, 6186362,         //40 - 43
            6186362, 6186362, 50175, 50175,             //44 - 47
            50175, 50175, 50175, 50175,                 //48 - 51
            50175, 16777215, 9722194, 9722194,          //52 - 55
            9722194, 9722194, 9722194, 9722194,         //56 - 59
            9722194, 9722194, 9722194, 6710886,         //60 - 63
            6710886, 6710886, 6710886, 6710886,         //64 - 67
            0, 12617122, 12617122, 12617122,            //68 - 71
            12617122, 12617122, 12617122, 12617122,     //72 - 75
            6186362, 6186362, 6186362, 16762447,        //76 - 79
            6112568, 6112568, 6112568, 6112568,         //80 - 83
            6112568, 0, 0, 0,                           //84 - 87
            0, 0, 16777215, 16777215,                   //88 - 91
            11908292, 11908292, 11908292, 11908292,     //92 - 95
            5649460, 6908265, 6908265, 9854045,         //96 - 99
            9854045, 9854045, 3429946, 13494259,        //100 - 103
            13494259, 13494259, 13494259, 13494259,     //104 - 107
            13494259, 13494259, 13494259, 13494259,     //108 - 111
            8421631, 16744591, 16744591, 8421631,       //112 - 115
        };
        // Loaded once here. clears nulls these images along with the lists, so cinitclone must run
        // again before loadMap or onTouch.
        rock1Image = Game.loadImage("/eff/rock1.png");
        rock2Image = Game.loadImage("/eff/rock2.png");
    }

    /**
     * Unlike clears, this keeps mapFiles and the map size.
     */
    public static void clearAll() {

        holeInfo.removeAllElements();
        maps.removeAllElements();
        imageCache.removeAllElements();
    }

    public static void clears() {

        mapWidth = 0;
        mapHeight = 0;
        maps = null;
        mapFiles = null;
        loading = false;
        mapFileCount = 0;
        imageCache = null;
        holeInfo = null;
        holeLandIds = null;
        landCosts = null;
        rock1Image = null;
        rock2Image = null;
    }
}

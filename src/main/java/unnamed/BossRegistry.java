/*
 * Holds the shared terrain state: the list of map files received as raw bytes, the land tiles
 * parsed from one of them, and a small cache of land images. readMapFiles fills mapFiles. loadMap
 * then parses one file into tiles, reusing cached images and requesting missing ones through
 * Sound, and onImageLoaded attaches each image as it arrives and runs the completion steps once
 * the count of requested ids is reached. During play, collides tests points against opaque tile
 * pixels, and onTouch cuts holes, spawns tinted debris effects and makes fighters and time bombs
 * re-check their footing. All collections are static and are created by cinitclone when the class
 * initialises.
 */
package unnamed;

import coreLG.MainCanvas;
import coreLG.MyMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class BossRegistry {
    public static int mapWidth;
    public static int mapHeight;
    public static ItemList tiles;
    public static ItemList mapFiles;
    public static boolean loading;
    private int currentMapId;
    private Land currentTile;
    public static int mapFileCount;
    /**
     * The number of land ids loadMap had to request; loading is complete when loadedImageCount
     * reaches this value.
     */
    private int uniqueLandCount = 0;
    private int loadedImageCount = 0;
    public static ItemList mapImages;
    public static ItemList holeInfo;
    /**
     * Tiles whose land id appears here are built with breakable false.
     */
    public static short[] holeLandIds;
    private static int[] landColors;
    private static Image rock1Image;
    private static Image rock2Image;

    public final void loadMap(int mapId) {
        int mapIndex;
        loading = false;
        this.currentMapId = mapId;
        mapIndex = mapId;

        DataInputStream stream;
        byte[] data = null;
        ItemList files = mapFiles;
        Display.log();
        new StringBuffer("map file size= ").append(mapFiles.size());
        Display.log();
        // Every entry is scanned, so if ids repeat the last match supplies the bytes; data stays
        // null when nothing matches.
        for (int i = 0; i < mapFiles.size(); ++i) {
            BossInfo mapInfo = (BossInfo) mapFiles.elementAt(i);
            if (mapInfo.id == mapIndex) {
                data = mapInfo.data;
            }
        }
        byte[] mapBytes = data;

        try {
            // Map layout: a short width, a short height, an unsigned byte land count, then for
            // each land an unsigned byte id followed by two shorts that are passed to Land.
            stream = new DataInputStream(new ByteArrayInputStream(mapBytes));
            Display.log();
            // Both counters restart, so image arrivals left over from an earlier map cannot
            // complete this load.
            uniqueLandCount = 0;
            loadedImageCount = 0;
            mapWidth = stream.readShort();
            // bottomY sits 160 px above the bottom of the map; for example, a 600 px tall map
            // gives 440.
            Background.bottomY = (mapHeight = stream.readShort()) - 160;
            new StringBuffer("2 map w= ").append(mapWidth).append(" mapHeight=").append(mapHeight);
            Display.log();
            int nLand = stream.readUnsignedByte();
            new StringBuffer("nLand= ").append(nLand);
            Display.log();
            int[] landIds = new int[nLand];

            StringMap hashMap = new StringMap("hash map");

            // Tiles are appended to the shared list without clearing it, so clearTiles must run
            // before a new map is loaded.
            for (int i = 0; i < nLand; ++i) {
                landIds[i] = stream.readUnsignedByte();
                new StringBuffer("land id= ").append(landIds[i]);
                Display.log();
                if (hasImage(landIds[i])) {
                    // Java evaluates arguments left to right, so the two shorts reach the
                    // constructor in stream order.
                    Land tile = new Land(landIds[i], stream.readShort(), stream.readShort(), getImage(landIds[i]), !isSolidLand(landIds[i]));
                    tile.index = i;
                    tiles.addElement(tile);
                } else {
                    // the image is requested once per land id and attached when it arrives
                    final Land tile = new Land(landIds[i], stream.readShort(), stream.readShort(), null, !isSolidLand(landIds[i]));
                    tile.index = i;
                    tiles.addElement(tile);
                    if (!hashMap.containsKey(landIds[i] + "")) {
                        Sound.getInstance().sendMaterialIcon((short) landIds[i]);
                    }

                    hashMap.add(landIds[i] + "", new LandImage(null, landIds[i]));
                }
            }

            uniqueLandCount = hashMap.size();
            hashMap.clear();
            Background.load(getMapFileById(currentMapId).backgroundId);
            // When every image was already cached nothing will arrive, so the completion steps run
            // here; they are the same steps onImageLoaded runs when the last image arrives.
            if (uniqueLandCount == 0) {
                if (Scene.current == 5) {
                    Sound.getInstance().sendCmd20();
                }
                if (MyMidlet.online && !Sprites.busy && Scene.current != 5) {
                    MainCanvas.onMapLoaded();
                    ListRow.hide();
                    if (MainCanvas.currentScreen != MainCanvas.returnScreen) {
                        MainCanvas.returnScreen.show();
                    }
                }
            }

        } catch (Exception e) {
            ;
        }
    }

    /**
     * Returns the entry at index, or null when index is outside 0 to size - 1.
     */
    public static BossInfo getMapFileByIndex(int index) {
        for (int i = 0; i < mapFiles.size(); ++i) {
            BossInfo info = (BossInfo) mapFiles.elementAt(i);
            if (i == index) {
                return info;
            }
        }

        return null;
    }

    /**
     * Returns the first entry with the id, or null.
     */
    public static BossInfo getMapFileById(int id) {
        for (int i = 0; i < mapFiles.size(); ++i) {
            BossInfo mapInfo = (BossInfo) mapFiles.elementAt(i);
            if (mapInfo.id == id) {
                return mapInfo;
            }
        }

        return null;
    }

    /**
     * True when id appears in holeLandIds; loadMap stores the negation of this result as the
     * tile's breakable flag.
     */
    private static boolean isSolidLand(int id) {
        for (int i = 0; i < holeLandIds.length; ++i) {
            if (id == holeLandIds[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Every tile with this id receives the image. The counter then rises once per call, so a
     * second delivery of the same id also counts toward completion.
     */
    public final void onImageLoaded(int id, Image image) {
        for (int i = 0; i < tiles.size(); ++i) {
            Land land = (Land) tiles.elementAt(i);
            if (land.landId == id) {
                land.setImage(image);
            }
        }

        System.gc();
        ++loadedImageCount;
        // The test is ==, so completion fires only on the call that makes the counts equal; calls
        // after that skip it.
        if (loadedImageCount == uniqueLandCount) {
            if (Scene.current == 5) {
                Sound.getInstance().sendCmd20();
            }

            new StringBuffer("CURR SCR= ").append(Scene.current);
            Display.log();
            if (MyMidlet.online && !Sprites.busy && Scene.current != 5) {
                MainCanvas.onMapLoaded();
                ListRow.hide();
                if (MainCanvas.currentScreen != MainCanvas.returnScreen) {
                    MainCanvas.returnScreen.show();
                }
            }
        }

        // keep only the most recently loaded land images cached
        mapImages.addElement(new LandImage(image, id));
        // The cap is 5 images in low-memory mode and 30 otherwise; adding a 31st image with a cap
        // of 30 removes index 0, the oldest, leaving 30.
        int maxImages = Background.lowMemory ? 5 : 30;
        if (mapImages.size() >= maxImages) {
            while (mapImages.size() > maxImages) {
                mapImages.removeElementAt(0);
            }
        }

        new StringBuffer("Image map size= ").append(mapImages.size());
        Display.log();
    }

    /**
     * hasImage and getImage both return the first cached entry with the id, which is the oldest if
     * an id was cached twice.
     */
    private static boolean hasImage(int id) {
        LandImage info;
        for (int i = 0; i < mapImages.size(); ++i) {
            info = (LandImage) mapImages.elementAt(i);
            if (info.landId == id) {
                return true;
            }
        }

        return false;
    }

    private static Image getImage(int id) {
        for (int i = 0; i < mapImages.size(); ++i) {
            LandImage info = (LandImage) mapImages.elementAt(i);
            if (info.landId == id) {
                return info.image;
            }
        }

        return null;
    }

    /**
     * True only if some tile with the id already holds pixels.
     */
    public static boolean hasTileData(int id) {
        for (int i = 0; i < tiles.size(); ++i) {
            Land tile = (Land) tiles.elementAt(i);
            if (tile.pixels != null && tile.landId == id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the pixels of the first tile with the id; these can be null even when a later tile
     * with the same id has pixels.
     */
    public static int[] getTileData(int id) {
        for (int i = 0; i < tiles.size(); ++i) {
            Land tile = (Land) tiles.elementAt(i);
            if (tile.landId == id) {
                return tile.pixels;
            }
        }

        return null;
    }

    public static void addTile(Land tile) {
        tiles.addElement(tile);
    }

    /**
     * A point hits when it lies inside a tile's rectangle and that tile's pixel at the local
     * offset is opaque. The first hit ends the scan, and currentTile is left on the last tile
     * tested.
     */
    public final boolean collides(int x, int y) {
        for (int i = 0; i < tiles.size(); ++i) {
            currentTile = (Land) tiles.elementAt(i);
            if (Display.pointInRect(x, y, currentTile.x, currentTile.y, currentTile.width, currentTile.height) && Display.isOpaque(currentTile.getPixel(x - currentTile.x, y - currentTile.y))) {
                return true;
            }
        }

        return false;
    }

    // punches a hole at (x, y) and wakes up everything that may now fall
    public final void onTouch(int x, int y, byte size) {
        new StringBuffer("x= ").append(x).append(" y=").append(y);
        Display.log();
        // The hole is a w by h rectangle centred on (x, y); for example, w 40 spans x - 20 to x +
        // 20.
        int w = Land.holeWidth(size);
        int h = Land.holeHeight(size);
        Land.prepareHole();
        Land.prepareHoleEdge();
        // The debris effect lists are rebuilt for this hole only.
        Debris.rock1Effects.removeAllElements();
        Debris.rock2Effects.removeAllElements();

        int i;
        for (i = 0; i < tiles.size(); ++i) {
            currentTile = (Land) tiles.elementAt(i);
            if (currentTile.breakable && Display.rectsIntersect(x - w / 2, y - h / 2, w, h, currentTile.x, currentTile.y, currentTile.width, currentTile.height)) {
                // Each land id gets at most one effect of each kind per touch, and only when its
                // colour is nonzero, memory is not low and the effect level is above the minimum.
                // The colour is read at id - 1, so id 1 uses landColors[0]. Both rock images are
                // tinted at 0.6.
                if (currentTile.landId <= landColors.length - 1 && !Debris.hasRock1Effect(currentTile.landId) && landColors[currentTile.landId - 1] != 0 && !Background.lowMemory && EffectSettings.level != EffectSettings.minLevel) {
                    Debris.rock1Effects.addElement(new RockEffect(currentTile.landId, CanvasGraphics.tint(rock1Image, 0.6F, landColors[currentTile.landId - 1])));
                }

                if (currentTile.landId <= landColors.length - 1 && !Debris.hasRock2Effect(currentTile.landId) && landColors[currentTile.landId - 1] != 0 && !Background.lowMemory && EffectSettings.level != EffectSettings.minLevel) {
                    Debris.rock2Effects.addElement(new RockEffect(currentTile.landId, CanvasGraphics.tint(rock2Image, 0.6F, landColors[currentTile.landId - 1])));
                }

                ((Land) tiles.elementAt(i)).makeHole(x, y, size);
            }
        }

        // After all holes are cut, Land.finishHole runs once for each breakable tile whose
        // rectangle meets the single point (x, y).
        for (i = 0; i < tiles.size(); ++i) {
            currentTile = (Land) tiles.elementAt(i);
            if (currentTile.breakable && Display.rectsIntersect(x, y, 0, 0, currentTile.x, currentTile.y, currentTile.width, currentTile.height)) {
                tiles.elementAt(i);
                Land.finishHole();
            }
        }

        for (i = 0; i < Game2.fighters.length; ++i) {
            // Fighters standing inside the hole rectangle get the flags that make them re-check
            // the ground. onGroundRemoved is skipped for state 5 and bullet type 30, but the flags
            // are still set.
            if (Game2.fighters[i] != null && Display.pointInRect(Game2.fighters[i].x, Game2.fighters[i].y, x - w / 2, y - h / 2, w, h)) {
                if (Game2.fighters[i].state != 5 && Game2.fighters[i].bulletType != 30) {
                    Game2.fighters[i].onGroundRemoved();
                }

                Game2.fighters[i].wasFalling = false;
                Game2.fighters[i].needsGroundCheck = true;
                Game2.fighters[i].positionDirty = true;
            }
        }

        // Every time bomb is flagged, not only those near the hole.
        for (i = 0; i < IconSet.timeBombs.size(); ++i) {
            TimeBomb tb = (TimeBomb) IconSet.timeBombs.elementAt(i);
            if (tb != null && !tb.checkFall) {
                tb.checkFall = true;
            }
        }

    }

    /**
     * updateTiles and drawTiles skip null entries; drawTiles draws nothing in blindMode.
     */
    public static void updateTiles() {
        for (int i = 0; i < tiles.size(); ++i) {
            if ((Land) tiles.elementAt(i) != null) {
                ((Land) tiles.elementAt(i)).update();
            }
        }

    }

    public static void drawTiles(CanvasGraphics g) {
        if (!IconSet.blindMode) {
            for (int i = 0; i < tiles.size(); ++i) {
                if ((Land) tiles.elementAt(i) != null) {
                    ((Land) tiles.elementAt(i)).draw(g);
                }
            }

        }
    }

    /**
     * Stream layout: an unsigned byte count, then for each file a byte id, a short byte length,
     * that many bytes, a UTF name, a short and a byte. mapFiles is emptied first. If reading
     * fails, the files read so far remain and mapFileCount still holds the declared count.
     */
    public static void readMapFiles(DataInputStream stream) {
        try {
            mapFileCount = stream.readUnsignedByte();
            new StringBuffer("num = ").append(mapFileCount);
            Display.log();
            byte mapId;
            mapFiles.removeAllElements();
            for (int i = 0; i < mapFileCount; ++i) {
                mapId = stream.readByte();
                short length = stream.readShort();
                byte[] data = new byte[length];
                stream.readFully(data, 0, length);
                String name = stream.readUTF();
                short pixel = stream.readShort();
                byte frame = stream.readByte();
                BossInfo info = new BossInfo(data, mapId, name, pixel, frame);
                mapFiles.addElement(info);
            }

            Display.log();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Empties the lists but keeps them; clears instead sets them to null, after which cinitclone
     * is needed before reuse.
     */
    public static void clearTiles() {
        holeInfo.removeAllElements();
        tiles.removeAllElements();
        mapImages.removeAllElements();
    }

    public static void clears() {
        mapWidth = 0;
        mapHeight = 0;
        tiles = null;
        mapFiles = null;
        loading = false;
        mapFileCount = 0;
        mapImages = null;
        holeInfo = null;
        holeLandIds = null;
        landColors = null;
        rock1Image = null;
        rock2Image = null;
    }

    /**
     * Creates the lists, the colour table and the two rock images that onTouch tints for debris.
     */
    public static void cinitclone() {
        tiles = new ItemList("maps");
        mapFiles = new ItemList("mapFiles");
        mapImages = new ItemList("mapImage");
        holeInfo = new ItemList("vHole Info");
        // debris tint per land id (index is id - 1), 0 means no debris
        landColors = new int[]{11899466, 11899466, 11899466, 4887114, 4887114,
                12171116, 9624575, 9624575, 14077060, 14077060,
                14077060, 14077060, 14077060, 14077060, 7104880,
                14285647, 11244361, 12566463, 14399049, 14399049,
                9013950, 9013950, 9013950, 2965409, 2965409,
                2965409, 2965409, 2121992, 2121992, 2121992,
                9581312, 9581312, 9581312, 0, 0,
                0, 14192388, 11645103, 6186362, 6186362,
                6186362, 6186362, 6186362, 6186362, 6186362,
                6186362, 50175, 50175, 50175, 50175,
                50175, 50175, 50175, 16777215, 9722194,
                9722194, 9722194, 9722194, 9722194, 9722194,
                9722194, 9722194, 9722194, 6710886, 6710886,
                6710886, 6710886, 6710886, 0, 12617122,
                12617122, 12617122, 12617122, 12617122, 12617122,
                12617122, 6186362, 6186362, 6186362, 16762447,
                6112568, 6112568, 6112568, 6112568, 6112568,
                0, 0, 0, 0, 0,
                16777215, 16777215, 11908292, 11908292, 11908292,
                11908292, 5649460, 6908265, 6908265, 9854045,
                9854045, 9854045, 3429946, 13494259, 13494259,
                13494259, 13494259, 13494259, 13494259, 13494259,
                13494259, 13494259, 8421631, 16744591, 16744591,
                8421631};
        rock1Image = MainCanvas.loadImage("/eff/rock1.png");
        rock2Image = MainCanvas.loadImage("/eff/rock2.png");
    }

    static {
        Static.regClass(11);
        cinitclone();
    }
}

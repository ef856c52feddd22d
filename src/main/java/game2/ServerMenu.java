/*
 * Runs the title screen where the player picks a server and starts a login. The server table is
 * held in four parallel static arrays. loadServers fills them either from the built-in
 * name:host:port:type string (through loadServerConfig) or from the "MAlink" record that
 * saveServers writes. buildMenu lays out the buttons from the stored account names, and show,
 * reset and handleAction rebuild them and relabel the server button. In full mode draw paints and
 * navigates those buttons; otherwise it shows a download prompt or a progress bar driven by the
 * static progress and downloading fields. Every button reports back through handleAction by its
 * command number.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.MyMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ServerMenu extends UiScreen implements ActionListener {
   /**
    * serverNames, serverHosts, serverPorts and serverTypes are parallel and indexed by server
    * position. loadServerConfig and loadServers always allocate them with one shared length.
    */
   public static String[] serverNames;
   public static String[] serverHosts;
   public static short[] serverPorts;
   /**
    * This is the menu button focused under key navigation. It wraps within menuItems in
    * updateButtons.
    */
   private static int selectedIndex;
   private static boolean loaded;
   private static byte[] serverTypes;
   /**
    * This is true when the last comma-separated config entry is exactly "0". It is persisted as
    * the first field of "MAlink".
    */
   private static boolean lastEntryFlag;
   private Button[] menuItems;
   /**
    * This is 0 or 1. It is also the offset that locates the server button at menuItems[2 +
    * hasAccount] in every layout buildMenu produces.
    */
   private int hasAccount;
   private static String serverConfig;
   /**
    * This is the index into the server arrays. It is set by the server list (command 6) and saved
    * under "svselect" by connect.
    */
   public static int selectedServer;
   /**
    * This field lets connect store the host, port and "svselect" only on its first call for this
    * instance.
    */
   private boolean linkSent = false;
   public static boolean loading;
   public static int progress;
   public static int counter;
   public static int step;
   public static boolean downloading;
   private Button overlay;
   public String serverLabel;
   /**
    * A value of -1 makes draw put a cursor beside the server button. Any other value picks the
    * icon row loginState * 7 in MenuScreen.iconImage.
    */
   public static int loginState;
   public static boolean fullMode;

   /**
    * Rebuilds menuItems from the stored account names. Callers that read menuItems[2 + hasAccount]
    * must run this first, because the button count and order depend on hasAccount.
    */
   private void buildMenu() {
      // Đọc tên tài khoản hiện tại
      this.hasAccount = 0;
      String accountName = Format.readString("armyUser");
      // The account flag is set when "armyUser" holds a non-empty name or a "userAo" record
      // exists.
      if (accountName == null ? Format.loadBytes("userAo") != null : !accountName.equals("") || Format.loadBytes("userAo") != null) {
         this.hasAccount = 1;
      }

      // Tính số lượng nút menu
      int btnCount;
      // When scale is above 1, the array gets one fewer slot, so case 4 (or case 3 without an
      // account) never runs and the config button is left out.
      if (Graphics.scale > 1) {
         boolean debugMode = GameCanvas.debug;
         btnCount = 3 + this.hasAccount;
      } else {
         btnCount = 4 + this.hasAccount;
      }

      this.menuItems = new Button[btnCount];

      // The buttons stack 30 pixels apart around the screen middle. For example, 5 buttons with
      // halfHeight 160 start at 160 - 75 + 28 = 113 and continue at 143, 173, 203 and 233.
      int posY = GameCanvas.halfHeight - 15 * this.menuItems.length + 28;
      for (int i = 0; i < this.menuItems.length; i++) {
         switch (i) {
        	 case 0 :
                // Nút Play
                this.menuItems[0] = new Button("", this, 3, null);
                
                if (accountName == null) {
                   this.menuItems[0].label = "Chơi mới";
                   if (Format.readString("userAo") != null) {
                      this.menuItems[0].label = "Chơi tiếp";
                   }
                } else if (accountName.equals("")) {
                   this.menuItems[0].label = "Chơi mới";
                   if (Format.readString("userAo") != null) {
                      this.menuItems[0].label = "Chơi tiếp";
                   }
                } else {
                   this.menuItems[0].label = "Chơi TK: " + accountName;
                   // The prefix is 9 characters long, so at most 14 characters of the account name
                   // survive the cut before "..." is added.
                   if (this.menuItems[0].label.length() > 23) {
                      this.menuItems[0].label = this.menuItems[0].label.substring(0, 23);
                      this.menuItems[0].label = this.menuItems[0].label + "...";
                   }
                }
                break;
        	 case 1 :
        		// Nút Chơi mới/Chọn tài khoản
                if (this.hasAccount == 1) {
                   this.menuItems[1] = new Button("", this, 10100, null);
                   this.menuItems[1].label = "Chơi mới";
                } else {
                   this.menuItems[1] = new Button("Chọn tài khoản", this, 7, null);
                }
                break;
        	 case 2 :
        		// Nút Chọn tài khoản/Chọn máy chủ
                if (this.hasAccount == 1) {
                   this.menuItems[2] = new Button("Chọn tài khoản", this, 7, null);
                } else {
                   this.menuItems[2] = new Button("", this, 5, null);
                }
                break;
        	 case 3 :
        		// Nút Chọn máy chủ/Cấu hình
        		if (this.hasAccount == 1) {
                   this.menuItems[3] = new Button("", this, 5, null);
                } else {
                   this.menuItems[3] = new Button("Cấu hình", this, 8, null);
                }
        		break;
        	 case 4 :
        		 this.menuItems[4] = new Button("Cấu hình", this, 8, null);
                 break;
         }

         this.menuItems[i].y = posY;
         Button button;
         (button = this.menuItems[i]).level = 1;
         button.width = 160;
         button.height = 80;
         this.menuItems[i].x = (GameCanvas.width - this.menuItems[i].width) / 2;
         posY = posY + 30;
      }
   }

   /**
    * Non-touch devices start with focus on the first button.
    */
   public ServerMenu() {
      int width = 0;
      System.getProperty("com.sonyericsson.imei");
      width = GameCanvas.width;
      this.buildMenu();
      if (!GameCanvas.isTouch) {
         selectedIndex = 0;
         this.syncSelection();
      }
   }

   /**
    * Parses serverConfig, where entries are split on commas and fields on colons. Each entry needs
    * at least four fields, or the indexing below fails.
    */
   private static void loadServerConfig() {
      String config = serverConfig;
      new StringBuffer(" ").append(config);
      Debug.log();
      // Mỗi máy chủ có dạng tên:máy:cổng:loại, ngăn cách bởi dấu phẩy
      String[] entries;
      lastEntryFlag = (entries = Debug.split(config.trim(), ",", 0))[entries.length - 1].equals("0");
      serverNames = new String[entries.length];
      serverHosts = new String[entries.length];
      serverPorts = new short[entries.length];
      serverTypes = new byte[entries.length];

      for(int i = 0; i < entries.length; ++i) {
         String[] parts = Debug.split(entries[i].trim(), ":", 0);
         serverNames[i] = parts[0];
         serverHosts[i] = parts[1];
         // Ports must fit in a Java short. Text above 32767 makes parseShort throw
         // NumberFormatException.
         serverPorts[i] = Short.parseShort(parts[2]);
         serverTypes[i] = Byte.parseByte(parts[3].trim());
      }

      // The parsed table is written straight to "MAlink", so builds that read the stored record
      // get it on the next loadServers.
      saveServers();
      GameCanvas.refresh();
   }

   /**
    * Outside full mode, the translation is reset and the clip is set to the whole screen. The
    * buttons and logo are drawn only while no popup is open.
    */
   public final void draw(Graphics g) {
      if (!fullMode) {
         g.translate(-g.getTranslateX(), -g.getTranslateY());
         g.clipRect(0, 0, screenWidth, screenHeight);
         g.setColor(0);
         g.setClip(0, 0, screenWidth, screenHeight);
         if (!loading && !downloading) {
         }
      } else {
         GraphicsUtil.drawBackground(g);
      }

      FontSet.smallFont.drawString(g, "v3.7.1", GameCanvas.width - 2, 2, 1);
      int width = GameCanvas.width;
      if (GameCanvas.popup == null) {
    	  if (fullMode) {
              int logoY = 0;
              // The logo sits 80 pixels above the middle but never higher than y = 45.
              if ((logoY = GameCanvas.halfHeight - 80) < 45) {
                 logoY = 45;
              }

              g.drawImage(TrainingScreen.logoImage, GameCanvas.halfWidth, logoY, 3);
              
              // draw btn
              for(int i = 0; i < this.menuItems.length; ++i) {
                 this.menuItems[i].paint(g);
              }
              
              g.clipRect(0, 0, screenWidth, screenHeight);
              // The status icon goes 10 pixels left of where the centered server label begins, 9
              // pixels below the button top. With loginState 2 (set by connect), the region copied
              // is rows 14 to 20 of the icon image.
              if (loginState == -1) {
                 GameCanvas.drawCursor(5, this.menuItems[2 + this.hasAccount].y + 11, g);
              } else {
                 g.drawRegion(MenuScreen.iconImage, 0, loginState * 7, 7, 7, 0, (GameCanvas.width - FontSet.selectedFont.getWidth(this.menuItems[2 + this.hasAccount].label) >> 1) - 10, this.menuItems[2 + this.hasAccount].y + 9, 0);
              }
              
              //not full mode
          } else if (!loading) {
             g.drawImage(TrainingScreen.logoImage, GameCanvas.halfWidth, GameCanvas.halfHeight - 32, 3);
             if (downloading) {
                if (this.overlay != null) {
                   this.overlay.paint(g);
                }

                FontSet.whiteFont.drawString(g, "Đang tải dữ liệu", GameCanvas.width / 2, GameCanvas.halfHeight + 24, 2);
                // The full grey bar is drawn first, then a coloured bar 100 pixels wide filled to
                // progress, read as a value out of 100.
                TrainingScreen.drawBarPartial(TrainingScreen.backA, TrainingScreen.backB, TrainingScreen.backC, GameCanvas.width / 2 - 50, GameCanvas.halfHeight + 45, 100, 100.0F, g);
                TrainingScreen.drawBarPartial(TrainingScreen.colorA0, TrainingScreen.colorA1, TrainingScreen.colorA2, GameCanvas.width / 2 - 50, GameCanvas.halfHeight + 45, 100, (float)progress, g);
             } else {
                FontSet.whiteFont.drawString(g, new StringBuffer("Tải ").append(this.serverLabel).append(" dữ liệu để chơi").toString(), GameCanvas.halfWidth, GameCanvas.halfHeight + 24, 2);
                if (this.overlay != null) {
                   this.overlay.paint(g);
                }
             }
          }
      }
   }

   public final void onEnter() {
      GraphicsUtil.update();
      if (!GameCanvas.isTouch) {
         for(int i = 0; i < this.menuItems.length; ++i) {
            this.menuItems[i].focused = i == selectedIndex;
         }
      }

      // Outside full mode the Download/Cancel overlay is dropped once loading or progress reaches
      // 100, so draw and updateButtons stop showing or pressing it.
      if (!fullMode) {
         Camera.camX++;
         if (loading || progress == 100) {
            this.overlay = null;
         }
      }

      super.onEnter();
   }

   /**
    * This takes effect only in full mode or at scale 1. It focuses just the button at
    * selectedIndex and makes it the centerButton used by the parent screen.
    */
   private void syncSelection() {
      if (fullMode || Graphics.scale == 1) {
         for(int i = 0; i < this.menuItems.length; ++i) {
            if (i == selectedIndex) {
               this.menuItems[i].focused = true;
            } else {
               this.menuItems[i].focused = false;
            }
         }

         centerButton = this.menuItems[selectedIndex];
      }

   }

   public final void updateButtons() {
      // On touch screens, non-full mode presses only the overlay and returns early. Full mode
      // performs every pressed menu button and then falls through to the shared
      // super.updateButtons call.
      if (GameCanvas.isTouch) {
         int i;
         if (!fullMode) {
            if (this.overlay != null && this.overlay.isPressed()) {
               this.overlay.perform();
            }

            super.updateButtons();
            return;
         } else {
            for(i = 0; i < this.menuItems.length; ++i) {
               if (this.menuItems[i] != null && this.menuItems[i].isPressed()) {
                  this.menuItems[i].perform();
               }
            }
         }
      } else if (fullMode || Graphics.scale == 1) {
         // Key slot 8 moves forward and slot 2 moves back, wrapping at both ends; each flag is
         // cleared so one press moves one step. For example, with 4 buttons at index 3, slot 8
         // gives 4, which wraps to 0.
         if (GameCanvas.keyPressed[8]) {
            GameCanvas.keyPressed[8] = false;
            ++selectedIndex;
            if (selectedIndex > this.menuItems.length - 1) {
               selectedIndex = 0;
            }

            this.syncSelection();
         }

         if (GameCanvas.keyPressed[2]) {
            GameCanvas.keyPressed[2] = false;
            --selectedIndex;
            if (selectedIndex < 0) {
               selectedIndex = this.menuItems.length - 1;
            }

            this.syncSelection();
         }
      }

      super.updateButtons();
   }

   /**
    * Writes the record as flag, count, then name, host, port and type for each server. loadServers
    * reads the fields in exactly this order, so the two must change together.
    */
   private static void saveServers() {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);

      try {
         out.writeBoolean(lastEntryFlag);
         // Only the low 8 bits of the count are written, and loadServers reads it back as a signed
         // byte. A table reloads correctly only with at most 127 servers.
         out.writeByte(serverNames.length);

         for(int i = 0; i < serverNames.length; ++i) {
            out.writeUTF(serverNames[i]);
            out.writeUTF(serverHosts[i]);
            out.writeShort(serverPorts[i]);
            out.writeByte(serverTypes[i]);
         }

         Format.saveBytes("MAlink", bytes.toByteArray());
         out.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void loadServers() {
      byte[] data;
      // The iOS, PC and Android builds ignore the stored table and parse the built-in config
      // again. Other builds parse the config only when "MAlink" is absent.
      if (Client.clientType != Client.IOS && Client.clientType != Client.PC && Client.clientType != Client.ANDROID) {
         if ((data = Format.loadBytes("MAlink")) == null) {
            loadServerConfig();
         } else {
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);

            try {
               lastEntryFlag = in.readBoolean();
               // The arrays are sized from the stored count before any entries are read.
               serverNames = new String[in.readByte()];
               serverHosts = new String[serverNames.length];
               serverPorts = new short[serverNames.length];
               serverTypes = new byte[serverNames.length];

               for(int i = 0; i < serverNames.length; ++i) {
                  serverNames[i] = in.readUTF();
                  serverHosts[i] = in.readUTF();
                  serverPorts[i] = in.readShort();
                  serverTypes[i] = in.readByte();
               }

               in.close();
            } catch (IOException e) {
               e.printStackTrace();
            }

         }
      } else {
         loadServerConfig();
      }
   }

   /**
    * Requires the server arrays to be filled and selectedServer to be in range, because the server
    * label reads serverNames. Setting loading to true makes draw skip the logo and download prompt
    * outside full mode.
    */
   public final void show() {
      Camera.camY = 0;
      Camera.camX = 0;
      this.buildMenu();
      loaded = false;
      Game.session = null;
      if (Format.readInt("vcBig") > 0 || Graphics.scale == 1) {
         fullMode = true;
         GraphicsUtil.setBackground(6);
      }

      loading = true;
      this.menuItems[2 + this.hasAccount].label = "Máy chủ: " + serverNames[selectedServer];
      super.show();
   }

   /**
    * Only the first call for this instance sets loginState to 2, saves the selection and copies
    * the host and port into MyMidlet. Every call resends the name query and version.
    */
   public final void connect() {
      if (!this.linkSent) {
         loginState = 2;
         Format.saveSetting("svselect", selectedServer);
         MyMidlet.host = serverHosts[selectedServer];
         MyMidlet.port = serverPorts[selectedServer];
         Debug.log(new StringBuffer(String.valueOf(MyMidlet.host)).append(":").append(MyMidlet.port).append(":link").toString());
         this.linkSent = true;
      }

      Network.getInstance().sendNameQuery(MyMidlet.userName);
      Network.getInstance().sendVersion();
   }

   /**
    * The command checks below are independent ifs rather than an else chain. Each command number
    * reaches one branch, except for the early return in command 5.
    */
   public final void handleAction(int command, Object data) {
      new StringBuffer("perform ").append(command);
      Debug.log();

      if (command == 10100) {
         Game.getInstance().reset();
         Game.start();
         GameCanvas.showWaiting(Strings.pleaseWait());
         Network.getInstance().sendLoginAlt("");
         Debug.log();
         Game.serverName = serverNames[selectedServer];
      }

      if (command == 1000) {
         Game.start();
      }

      // Commands 1 and 4 (4 is the Cancel overlay) go back to the download prompt. reset rebuilds
      // the "Tải dữ liệu" overlay with command 2, and downloading is cleared.
      if (command == 1 || command == 4) {
         if (GameCanvas.serverMenu == null) {
            GameCanvas.serverMenu = new ServerMenu();
         }

         if (!fullMode) {
            TrainingScreen.scrollY = -100;
         }

         step = 0;
         progress = 0;
         GameCanvas.serverMenu.reset();
         downloading = false;
         this.overlay.focused = true;
         this.centerButton = new Button("", this, 2, null);
      }

      // Replaces the overlay with a Cancel button 65 pixels below the middle. The downloading flag
      // ensures sendCommand196 is sent only once until something clears it again.
      if (command == 2) {
         Game.start();
         this.overlay = new Button("Hủy", this, 4, null);
         this.overlay.x = GameCanvas.width / 2 - UiScreen.buttonWidth / 2;
         this.overlay.y = GameCanvas.halfHeight + 65;
         this.centerButton = new Button("", this, 4, null);
         if (!downloading) {
            Network.getInstance().sendCommand196();
            if (!GameCanvas.isTouch) {
               this.overlay.focused = true;
               this.centerButton = new Button("", this, 4, null);
            }

            downloading = true;
         }
      }

      // With neither a non-empty "armyUser" nor a non-empty "userAo" stored, the blank-name
      // alternate login is sent. Otherwise the stored login is replayed.
      if (command == 3) {
         Debug.log();
         Game.getInstance().reset();
         boolean hasArmyUser = Format.readString("armyUser") == null ? false : (!Format.readString("armyUser").equals("") ? true : false);
         boolean hasGuestUser = Format.readString("userAo") == null ? false : (!Format.readString("userAo").equals("") ? true : false);
         if (!hasArmyUser && !hasGuestUser) {
            Game.start();
            GameCanvas.showWaiting(Strings.pleaseWait());
            String guestName;
            if ((guestName = Format.readString("userAo")) != null && !guestName.equals("")) {
               Game.getInstance().loggingIn = true;
               Network.getInstance().sendLogin(guestName, "", "3.7.1", (byte)1);
               GameCanvas.showWaiting(Strings.pleaseWait());
            } else {
             Network.getInstance().sendLoginAlt("");
            Debug.log();
            
            }
         } else {
            Game.getInstance().playStoredLogin();
         }
      }

      // On iOS, PC and Android the table is parsed again before listing. A single server leaves
      // the choice unchanged with no list. Each entry uses command 6, so a list position equals a
      // server index.
      if (command == 5) {
         if (Client.clientType == Client.IOS || Client.clientType == Client.PC || Client.clientType == Client.ANDROID) {
            loadServerConfig();
         }

         if (serverNames.length == 1) {
            return;
         }

         MenuList serverList = new MenuList("");

         for(int i = 0; i < serverNames.length; ++i) {
            serverList.addElement(new Button(serverNames[i], this, 6, null));
         }

         GameCanvas.menu.show(serverList);
      }

      // Switching servers closes any open socket and sets loginState back to -1. The menu is
      // rebuilt before the server label is rewritten, because the rebuild recreates the buttons.
      if (command == 6) {
         selectedServer = GameCanvas.menu.selectedIndex;
         Settings client;
         if ((client = Settings.getInstance()).connected) {
            Settings.getInstance().onSocketClosed();
            loginState = -1;
         }

         MyMidlet.host = serverHosts[selectedServer];
         MyMidlet.port = serverPorts[selectedServer];
         this.buildMenu();
         Game.start();
         this.menuItems[2 + this.hasAccount].label = "Máy chủ: " + serverNames[selectedServer];
      }

      if (command == 7) {
         Game.getInstance().reset();
      }

      // The list is preselected from the stored "graphic" value: 1 selects the first entry,
      // anything else the second.
      if (command == 8) {
    	boolean lowGraphics = Format.readInt("graphic") == 1 ? true : false;
    	
         MenuList configMenu;
         (configMenu = new MenuList("cau hinh")).addElement(new Button("Hình ảnh thấp", this, 9, null));
         configMenu.addElement(new Button("Hình ảnh cao", this, 10, null));
         GameCanvas.menu.show(configMenu);
         if (lowGraphics) {
            GameCanvas.menu.selectedIndex = 0;
         } else {
            GameCanvas.menu.selectedIndex = 1;
         }
      }

      if (command == 9) {
         Format.saveSetting("graphic", 1);
         Format.saveSetting("effect", 1);
         // The OK button carries command 12, which quits the game so the new settings load on the
         // next start.
         GameCanvas.showMessage("Vui lòng khởi động lại game để thay đổi cấu hình", new Button(Strings.okLabel(), this, 12, null));
      }

      if (command == 10) {
         Format.saveSetting("graphic", 0);
         Format.saveSetting("effect", 0);
         GameCanvas.showMessage("Vui lòng khởi động lại game để thay đổi cấu hình", new Button(Strings.okLabel(), this, 12, null));
      }

      // Without a platform user name, a guest name is built from the current milliseconds, "a" and
      // Debug.random(0, 100); millis 123456 and random 42 give "123456a42". It is saved as
      // "userAo" before login so that buildMenu later counts it as an account.
      if (command == 11) {
         Game.getInstance().reset();
         Game.start();
         GameCanvas.showWaiting(Strings.pleaseWait());
         String userName;
         if ((userName = Client.getUserName()) == null || userName.equals("")) {
            userName = new StringBuffer(String.valueOf(System.currentTimeMillis())).append("a").append(Debug.random(0, 100)).toString();
         }

         Format.saveString("userAo", userName);
         Network.getInstance().sendLoginAlt(userName);
         Debug.log();
      }

      if (command == 12) {
         MyMidlet.quit();
      }

   }

   /**
    * Returns to the non-full download prompt. It calls super.show rather than show, so fullMode
    * and loading are not set again.
    */
   public final void reset() {
      Camera.camY = 0;
      Camera.camX = 0;
      this.buildMenu();
      fullMode = false;
      progress = 0;
      loading = false;
      downloading = false;
      step = 0;
      Strings.pleaseWait();
      this.menuItems[2 + this.hasAccount].label = "Máy chủ: " + serverNames[selectedServer];
      if (!fullMode) {
         this.overlay = new Button("Tải dữ liệu", this, 2, null);
         this.overlay.focused = true;
         this.overlay.x = GameCanvas.width / 2 - UiScreen.buttonWidth / 2;
         this.overlay.y = GameCanvas.halfHeight + 45;
         // The overlay is kept at least 26 pixels above the bottom. For example, height 100 with
         // halfHeight 50 gives 95, which is lowered to 74.
         if (this.overlay.y > GameCanvas.height - 26) {
            this.overlay.y = GameCanvas.height - 26;
         }
      }

      if (!GameCanvas.isTouch) {
         selectedIndex = 0;
         this.syncSelection();
      }

      super.show();
   }

   /**
    * Resets every static field to its default. Because serverConfig becomes null, cinitclone must
    * run before loadServerConfig is called again.
    */
   public static void clears() {
      serverNames = null;
      serverHosts = null;
      serverPorts = null;
      selectedIndex = 0;
      loaded = false;
      serverTypes = null;
      lastEntryFlag = false;
      serverConfig = null;
      selectedServer = 0;
      loading = false;
      progress = 0;
      counter = 0;
      step = 0;
      downloading = false;
      loginState = 0;
      fullMode = false;
   }

   static {
      Static.regClass(50);
      cinitclone();
   }

   /**
    * Restores the built-in config string and sets loginState back to -1, the cursor state; clears
    * leaves loginState at 0.
    */
   public static void cinitclone() {
      serverConfig = "Mobi Army 3:play.gameserver.example:19150:0";
      downloading = false;
      loginState = -1;
   }
}

package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.MyMidlet;

import java.io.IOException;

/**
 * Singleton bridge that turns UI callbacks and server notifications into client, network and
 * screen actions; it is also registered as a Listener so dialog buttons route back to handleAction
 * by numeric code.
 */
public final class SearchScreen
  implements ActionListener, MessageHandler
{
  public static SearchScreen instance;
  
  static
  {
    // Registration runs before the instance is built, so any code keyed on class id 29 can already
    // see this class when instance is first assigned.
    Static.regClass(29);
    cinitclone();
  }
  
  public static void cinitclone()
  {
    // Recreates the single instance; clears() sets it to null, so init returns null until
    // this runs again.
    instance = new SearchScreen();
  }
  
  public static SearchScreen init()
  {
    return instance;
  }
  
  public final void onConnectOK()
  {
    Client.menu();
  }
  
  public final void onConnectionFail()
  {
    Client.cancel();
  }
  
  public final void onDisconnected()
  {
    Client.confirm();
  }
  
  /** Login refused: the reason comes from the server. */
  public final void onRoomMessage(String reason)
  {
    Client.showText(reason);
  }
  
  public final void onLoginSuccess()
  {
    // Only mode 1 keeps the account and password; every other mode overwrites both stored keys
    // with empty strings so no stale login stays behind.
    if (Game.mode == 1)
    {
      Format.saveString("armyUser", Game.getInstance().account);
      Format.saveString("armyPass", Game.getInstance().password);
    }
    else
    {
      Format.saveString("armyUser", "");
      Format.saveString("armyPass", "");
    }
    if (GameCanvas.online) {
      GameCanvas.showWaiting(Strings.pleaseWait());
    }
  }
  
  public final void onChat(String text, int senderId)
  {
    // Chat goes to the board screen when it is active, else to the battle log; on the board in
    // room level 7 it is dropped.
    if (GameCanvas.boardScreen != null && GameCanvas.boardScreen.isActive())
    {
      if (GameSettings.roomLevel != 7) {
        GameCanvas.boardScreen.showChat(senderId, text, 90);
      }
    }
    else if (GameCanvas.gameScreen != null && GameCanvas.gameScreen.isActive()) {
      TrainingScreen.addLog(senderId, text);
    }
  }
  
  public final void onFriendAction(int result)
  {
    // The message is shown before the request goes out; it shows even if sending fails.
    GameCanvas.showMessage(Strings.requestSent());
    Network.getInstance().sendRequestList((byte)2, result);
  }
  
  /**
   * An id of -1 marks a direct popup message that bypasses the chat list entirely.
   */
  public final void onServerMessage(BonusEntry entry)
  {
    if (entry.id == -1)
    {
      // Shown as "title: text".
      String message = new StringBuffer(String.valueOf(entry.title)).append(": ").append(entry.text).toString();
      GameCanvas.showMessage(message);
      return;
    }
    // Index 0 holds the world chat header (id -9999); every new message goes in at index 1 so the
    // newest stays directly under the header.
    if (GameCanvas.panel.chatHistory.size() == 0)
    {
      // The list always starts with the world chat header entry
      BonusEntry header = new BonusEntry();
      header.id = -9999;
      header.title = "Chat thế giới";
      header.text = "";
      GameCanvas.panel.chatHistory.addElement(header);
    }
    GameCanvas.panel.chatHistory.insertElementAt(entry, 1);
    // Caps the list at 20 entries, header included, by dropping the oldest message at the tail;
    // one insert means at most one removal is needed.
    if (GameCanvas.panel.chatHistory.size() > 20) {
      GameCanvas.panel.chatHistory.removeElementAt(GameCanvas.panel.chatHistory.size() - 1);
    }
    // Counts unseen messages; the chat view is rebuilt only if it is open (mode 6).
    GameCanvas.panel.unreadCount += 1;
    if ((GameCanvas.panel.isOpen) && (GameCanvas.panel.mode2 == 6)) {
      GameCanvas.panel.buildChatLines();
    }
  }
  
  public final void onSearchResult(MenuList results)
  {
    // An empty list shows the not found message; a list with no matching name shows nothing.
    if (results.size() > 0)
    {
      // Sends a message 32 request for every entry whose name matches the local player's
      // name, and does not stop after the first match.
      for (int i = 0; i < results.size(); i += 1)
      {
        Record record;
        if ((record = (Record)results.elementAt(i)).name.equals(MyMidlet.myPlayer.playerName))
        {
          GameCanvas.showMessage(new StringBuffer(String.valueOf(Strings.foundPrefix())).append(" ").append(record.name).append(" ").append(Strings.foundSuffix()).toString());
          Network network = Network.getInstance();
          int id = record.id;
          Packet packet = new Packet((byte)32);
          // A write failure is swallowed and the packet is still sent, without the id.
          try
          {
            packet.writer().writeInt(id);
          }
          catch (IOException e) {}
          network.connection.send(packet);
          packet.cleanup();
        }
      }
      return;
    }
    GameCanvas.showMessage(Strings.notFound());
  }
  
  /**
   * The chat text itself is passed as the URL of both open buttons.
   */
  public final void onPrivateChat(String text)
  {
    // The first two buttons share code 1002 with the same URL, so both open it and close the app;
    // the third (1003) just goes back.
    GameCanvas.showConfirm(text, new Button("Download", this, 1002, text), new Button("", this, 1002, text), new Button(Strings.backLabel(), this, 1003, null));
  }
  
  public final void onListInfo(String title, String link, byte type)
  {
    if ((MyMidlet.myPlayer != null) && (MyMidlet.myPlayer.playerName != null)) {
      // The placeholder is replaced with the player's name, so url below holds the final text.
      link = FontSet.replace(link, "@username", MyMidlet.myPlayer.playerName);
    }
    String url = link;
    // Types 0, 1 and 2 show the same dialog; any other type shows nothing.
    if (type == 0)
    {
      GameCanvas.showConfirm(title, new Button(Strings.downloadLabel(), instance, 1002, url), new Button("", instance, 1002, url), new Button(Strings.cancel(), instance, 1003, null));
      return;
    }
    if (type == 1)
    {
      GameCanvas.showConfirm(title, new Button(Strings.downloadLabel(), instance, 1002, url), new Button("", instance, 1002, url), new Button(Strings.cancel(), instance, 1003, null));
      return;
    }
    if (type == 2)
    {
      GameCanvas.showConfirm(title, new Button(Strings.downloadLabel(), instance, 1002, url), new Button("", instance, 1002, url), new Button(Strings.cancel(), instance, 1003, null));
      // Type 2 also goes back one screen straight after opening the dialog; types 0 and 1 leave
      // the screen stack as is.
      GameCanvas.closeDialog();
    }
  }
  
  /**
   * Codes are checked in sequence without else, so each call acts only on the branch whose code
   * matches; the 2000 and 2001 branches may return early.
   */
  public final void handleAction(int id, Object data)
  {
    // Code 5000 quits when running as server, otherwise only goes back.
    if (id == 5000) {
      if (Game.getInstance().isServer) {
        MyMidlet.quit();
      } else {
        GameCanvas.closeDialog();
      }
    }
    if (id == 1000) {
      Network.getInstance().sendActionWithText((byte)0, (byte)-1, null);
    }
    if (id == 1001) {
      GameCanvas.closeDialog();
    }
    if (id == 1002)
    {
      // data must be the URL string; the cast is outside the try, so anything else throws here.
      String url = (String)data;
      try
      {
        // After handing the URL to the platform the app closes; if platformRequest throws,
        // notifyDestroyed is skipped and the app stays open.
        MyMidlet.instance.platformRequest(url);
        MyMidlet.instance.notifyDestroyed();
      }
      catch (Exception e) {}
    }
    if (id == 1003) {
      GameCanvas.closeDialog();
    }
    if (id == 1004)
    {
      String url = (String)data;
      try
      {
        MyMidlet.instance.platformRequest(url);
      }
      catch (Exception e) {}
      // Unlike 1002, code 1004 keeps the app running and always goes back, even when the request
      // fails.
      GameCanvas.closeDialog();
    }
    if (id == 1005)
    {
      // Goes back first, so currentScreen below is the screen shown after the dialog has closed.
      GameCanvas.closeDialog();
      if (GameCanvas.currentScreen == GameCanvas.boardScreen)
      {
        Sprites.getInstance().show();
        // Rank 2 and above also send the same message 0 as code 1000.
        if (MyMidlet.myPlayer.rank >= 2) {
          Network.getInstance().sendActionWithText((byte)0, (byte)-1, null);
        }
      }
      else if (GameCanvas.currentScreen == GameCanvas.gameScreen)
      {
        // Taken before reset so the same screen object is reset below.
        TrainingScreen screen = GameCanvas.gameScreen;
        if (GameCanvas.online)
        {
          // Only online play resets players and screen and returns to tab 0 of Sprites; offline
          // only the rank check below runs.
          for (int i = 0; i < CharacterManager.players.length; i += 1) {
            if (CharacterManager.players[i] != null) {
              CharacterManager.players[i].resetState();
            }
          }
          screen.reset();
          TrainingScreen.clearReferences();
          Sprites.getInstance().selectTab(0, 0);
          Sprites.getInstance().show();
          Client.refreshAll();
        }
        // This runs online or not.
        if (MyMidlet.myPlayer.rank >= 2) {
          Network.getInstance().sendActionWithText((byte)0, (byte)-1, null);
        }
      }
    }
    // Code 2000 returns to the server menu, building it on first use.
    if (id == 2000)
    {
      // With only one server configured there is nothing to choose from, so the app exits instead
      // of showing the server menu.
      if ((ServerMenu.serverNames != null) && (ServerMenu.serverNames.length == 1))
      {
        MyMidlet.quit();
        return;
      }
      if (GameCanvas.serverMenu == null) {
        GameCanvas.serverMenu = new ServerMenu();
      }
      GameCanvas.serverMenu.reset();
      GameCanvas.closeDialog();
      System.out.println("2000");
    }
    if (id == 2001)
    {
      System.out.println("2001");
      // Not in full mode: go back, then start the game or quit, and refresh whichever panel is
      // open.
      if (!ServerMenu.fullMode)
      {
        GameCanvas.closeDialog();
        if (!Game.getInstance().isServer) {
          Game.start();
        } else {
          MyMidlet.quit();
        }
        if (GameCanvas.panel.isOpen) {
          GameCanvas.panel.refresh();
        }
        if ((GameCanvas.tabletPanel != null) && (GameCanvas.tabletPanel.isOpen))
        {
          GameCanvas.tabletPanel.refresh();
          return;
        }
      }
      else
      {
        // Full mode acts like code 2000, without the log line.
        if ((ServerMenu.serverNames != null) && (ServerMenu.serverNames.length == 1))
        {
          MyMidlet.quit();
          return;
        }
        if (GameCanvas.serverMenu == null) {
          GameCanvas.serverMenu = new ServerMenu();
        }
        GameCanvas.serverMenu.reset();
        GameCanvas.closeDialog();
      }
    }
  }
  
  /**
   * The id is removed from the room before the checks, so that happens even on paths that return
   * early.
   */
  public final void onKicked(int playerId, String text)
  {
    GameSettings.removePlayer(playerId);
    // Outside mode 7 the local player gets an OK dialog (code 1005); other ids whose player no
    // longer exists are ignored.
    if (GameSettings.roomLevel != 7)
    {
      if (playerId == MyMidlet.myPlayer.userId)
      {
        GameCanvas.showMessage(text, new Button("OK", instance, 1005, null));
        return;
      }
      if (CharacterManager.findById(playerId) == null) {
        return;
      }
    }
    else
    {
      if (playerId == MyMidlet.myPlayer.userId)
      {
        // In room level 7 the local player gets no dialog; only on the board screen is Sprites
        // shown, and message 0 sent at rank 2 or above.
        if (GameCanvas.currentScreen == GameCanvas.boardScreen)
        {
          Sprites.getInstance().show();
          if (MyMidlet.myPlayer.rank >= 2)
          {
            Network.getInstance().sendActionWithText((byte)0, (byte)-1, null);
            return;
          }
        }
        return;
      }
    }
    // Clears the slot and name of the player whose id is given, only when that player exists.
    if (CharacterManager.findById(playerId) == null) {
      return;
    }
    CharacterManager.findById(playerId).ownerId = -1;
    CharacterManager.findById(playerId).playerName = "";
  }
  
  public final void onBonus(int playerId, byte slot)
  {
    // Any open message box is closed before the move.
    MessageBox.hide();
    // index is the player's current slot; the player moves to slot and the old slot is
    // nulled. When both are equal, the moved player ends up null.
    int index = CharacterManager.indexOf(playerId);
    CharacterManager.players[slot] = CharacterManager.players[index];
    // Team follows slot parity, e.g. slot 3 gets team 1 and slot 4 gets team 0.
    CharacterManager.players[slot].tintLevel = (byte)(slot % 2 == 0 ? 0 : 1);
    CharacterManager.players[index] = null;
    // The local player's own slot indexes must follow the move, or later lookups by myIndex
    // would reach the emptied slot.
    if (playerId == MyMidlet.myPlayer.userId)
    {
      TrainingScreen.myIndex = slot;
      MyMidlet.myPlayer.ownerId = slot;
    }
    new StringBuffer("indexOfme= ").append(TrainingScreen.myIndex);
    Debug.log();
  }
  
  public final void onReadyChanged(int playerId, boolean ready)
  {
    // Only the local player's change closes the message box; every id is still recorded.
    if (playerId == MyMidlet.myPlayer.userId) {
      MessageBox.hide();
    }
    GameSettings.setReady(playerId, ready);
  }
  
  public final void onFriendList(MenuList friends)
  {
    // The list is set before show so the panel opens with it.
    GameCanvas.panel.setPendingList(friends);
    GameCanvas.panel.show();
  }
  
  public final void showAchievements()
  {
    MenuScreen.idle();
    GameCanvas.panel.show();
  }
  
  public static void show() {}
  
  public final void onNotification(String text)
  {
    GameCanvas.showMessage(text);
  }
  
  public final void onInfoText(String text)
  {
    GameCanvas.showMessage(text);
  }
  
  public static void clears()
  {
    // After this init returns null until cinitclone runs.
    instance = null;
  }
}

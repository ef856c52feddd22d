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
  public final void onRoomMessage(String paramString)
  {
    Client.showText(paramString);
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
  
  public final void onChat(String paramString, int paramInt)
  {
    if (GameCanvas.boardScreen != null && GameCanvas.boardScreen.isActive())
    {
      if (GameSettings.roomLevel != 7) {
        GameCanvas.boardScreen.showChat(paramInt, paramString, 90);
      }
    }
    else if (GameCanvas.gameScreen != null && GameCanvas.gameScreen.isActive()) {
      TrainingScreen.addLog(paramInt, paramString);
    }
  }
  
  public final void onFriendAction(int paramInt)
  {
    GameCanvas.showMessage(Strings.requestSent());
    Network.getInstance().sendRequestList((byte)2, paramInt);
  }
  
  /**
   * An id of -1 marks a direct popup message that bypasses the chat list entirely.
   */
  public final void onServerMessage(BonusEntry paramPairResult)
  {
    if (paramPairResult.id == -1)
    {
      String str = new StringBuffer(String.valueOf(paramPairResult.title)).append(": ").append(paramPairResult.text).toString();
      GameCanvas.showMessage(str);
      return;
    }
    // Index 0 holds the world chat header (id -9999); every new message goes in at index 1 so the
    // newest stays directly under the header.
    if (GameCanvas.panel.chatHistory.size() == 0)
    {
      // The list always starts with the world chat header entry
      BonusEntry localBonusEntry = new BonusEntry();
      localBonusEntry.id = -9999;
      localBonusEntry.title = "Chat thế giới";
      localBonusEntry.text = "";
      GameCanvas.panel.chatHistory.addElement(localBonusEntry);
    }
    GameCanvas.panel.chatHistory.insertElementAt(paramPairResult, 1);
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
  
  public final void onSearchResult(MenuList paramVector)
  {
    if (paramVector.size() > 0)
    {
      // Sends a message 32 request for every entry whose name matches the local player's
      // name, and does not stop after the first match.
      for (int i = 0; i < paramVector.size(); i += 1)
      {
        Record localBattler;
        if ((localBattler = (Record)paramVector.elementAt(i)).name.equals(MyMidlet.myPlayer.playerName))
        {
          GameCanvas.showMessage(new StringBuffer(String.valueOf(Strings.foundPrefix())).append(" ").append(localBattler.name).append(" ").append(Strings.foundSuffix()).toString());
          Network localNetwork = Network.getInstance();
          int id = localBattler.id;
          Packet localMessage = new Packet((byte)32);
          try
          {
            localMessage.writer().writeInt(id);
          }
          catch (IOException localIOException) {}
          localNetwork.connection.send(localMessage);
          localMessage.cleanup();
        }
      }
      return;
    }
    GameCanvas.showMessage(Strings.notFound());
  }
  
  public final void onPrivateChat(String paramString)
  {
    // The first two buttons share code 1002 with the same URL, so both open it and close the app;
    // the third (1003) just goes back.
    GameCanvas.showConfirm(paramString, new Button("Download", this, 1002, paramString), new Button("", this, 1002, paramString), new Button(Strings.backLabel(), this, 1003, null));
  }
  
  public final void onListInfo(String paramString, String paramString1, byte paramByte)
  {
    if ((MyMidlet.myPlayer != null) && (MyMidlet.myPlayer.playerName != null)) {
      // The placeholder is replaced with the player's name, so str below holds the final text.
      paramString1 = FontSet.replace(paramString1, "@username", MyMidlet.myPlayer.playerName);
    }
    String str = paramString1;
    if (paramByte == 0)
    {
      GameCanvas.showConfirm(paramString, new Button(Strings.downloadLabel(), instance, 1002, str), new Button("", instance, 1002, str), new Button(Strings.cancel(), instance, 1003, null));
      return;
    }
    if (paramByte == 1)
    {
      GameCanvas.showConfirm(paramString, new Button(Strings.downloadLabel(), instance, 1002, str), new Button("", instance, 1002, str), new Button(Strings.cancel(), instance, 1003, null));
      return;
    }
    if (paramByte == 2)
    {
      GameCanvas.showConfirm(paramString, new Button(Strings.downloadLabel(), instance, 1002, str), new Button("", instance, 1002, str), new Button(Strings.cancel(), instance, 1003, null));
      // Type 2 also goes back one screen straight after opening the dialog; types 0 and 1 leave
      // the screen stack as is.
      GameCanvas.closeDialog();
    }
  }
  
  /**
   * Codes are checked in sequence without else, so each call acts only on the branch whose code
   * matches; the 2000 and 2001 branches may return early.
   */
  public final void handleAction(int paramInt, Object paramObject)
  {
    if (paramInt == 5000) {
      if (Game.getInstance().isServer) {
        MyMidlet.quit();
      } else {
        GameCanvas.closeDialog();
      }
    }
    if (paramInt == 1000) {
      Network.getInstance().sendActionWithText((byte)0, (byte)-1, null);
    }
    if (paramInt == 1001) {
      GameCanvas.closeDialog();
    }
    if (paramInt == 1002)
    {
      String str = (String)paramObject;
      try
      {
        // After handing the URL to the platform the app closes; if platformRequest throws,
        // notifyDestroyed is skipped and the app stays open.
        MyMidlet.instance.platformRequest(str);
        MyMidlet.instance.notifyDestroyed();
      }
      catch (Exception localException) {}
    }
    if (paramInt == 1003) {
      GameCanvas.closeDialog();
    }
    if (paramInt == 1004)
    {
      String str = (String)paramObject;
      try
      {
        MyMidlet.instance.platformRequest(str);
      }
      catch (Exception localException1) {}
      // Unlike 1002, code 1004 keeps the app running and always goes back, even when the request
      // fails.
      GameCanvas.closeDialog();
    }
    if (paramInt == 1005)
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
        TrainingScreen localIconSet = GameCanvas.gameScreen;
        if (GameCanvas.online)
        {
          for (int i = 0; i < CharacterManager.players.length; i += 1) {
            if (CharacterManager.players[i] != null) {
              CharacterManager.players[i].resetState();
            }
          }
          localIconSet.reset();
          TrainingScreen.clearReferences();
          Sprites.getInstance().selectTab(0, 0);
          Sprites.getInstance().show();
          Client.refreshAll();
        }
        if (MyMidlet.myPlayer.rank >= 2) {
          Network.getInstance().sendActionWithText((byte)0, (byte)-1, null);
        }
      }
    }
    if (paramInt == 2000)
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
    if (paramInt == 2001)
    {
      System.out.println("2001");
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
  public final void onKicked(int paramInt, String paramString)
  {
    GameSettings.removePlayer(paramInt);
    // Outside mode 7 the local player gets an OK dialog (code 1005); other ids whose player no
    // longer exists are ignored.
    if (GameSettings.roomLevel != 7)
    {
      if (paramInt == MyMidlet.myPlayer.timeLeft)
      {
        GameCanvas.showMessage(paramString, new Button("OK", instance, 1005, null));
        return;
      }
      if (CharacterManager.findById(paramInt) == null) {
        return;
      }
    }
    else
    {
      if (paramInt == MyMidlet.myPlayer.timeLeft)
      {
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
    if (CharacterManager.findById(paramInt) == null) {
      return;
    }
    CharacterManager.findById(paramInt).ownerId = -1;
    CharacterManager.findById(paramInt).playerName = "";
  }
  
  public final void onBonus(int paramInt, byte paramByte)
  {
    MessageBox.hide();
    // index is the player's current slot; the player moves to paramByte and the old slot is
    // nulled. When both are equal, the moved player ends up null.
    int index = CharacterManager.indexOf(paramInt);
    CharacterManager.players[paramByte] = CharacterManager.players[index];
    // Team follows slot parity, e.g. slot 3 gets team 1 and slot 4 gets team 0.
    CharacterManager.players[paramByte].tintLevel = (byte)(paramByte % 2 == 0 ? 0 : 1);
    CharacterManager.players[index] = null;
    // The local player's own slot indexes must follow the move, or later lookups by myIndex
    // would reach the emptied slot.
    if (paramInt == MyMidlet.myPlayer.timeLeft)
    {
      TrainingScreen.myIndex = paramByte;
      MyMidlet.myPlayer.ownerId = paramByte;
    }
    new StringBuffer("indexOfme= ").append(TrainingScreen.myIndex);
    Debug.log();
  }
  
  public final void onReadyChanged(int paramInt, boolean paramBoolean)
  {
    if (paramInt == MyMidlet.myPlayer.timeLeft) {
      MessageBox.hide();
    }
    GameSettings.setReady(paramInt, paramBoolean);
  }
  
  public final void onFriendList(MenuList paramVector)
  {
    GameCanvas.panel.setPendingList(paramVector);
    GameCanvas.panel.show();
  }
  
  public final void showAchievements()
  {
    MenuScreen.idle();
    GameCanvas.panel.show();
  }
  
  public static void show() {}
  
  public final void onNotification(String paramString)
  {
    GameCanvas.showMessage(paramString);
  }
  
  public final void onInfoText(String paramString)
  {
    GameCanvas.showMessage(paramString);
  }
  
  public static void clears()
  {
    instance = null;
  }
}

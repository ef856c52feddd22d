package unnamed;

import coreLG.Core;
import coreLG.MyMidlet;

import java.io.IOException;

/**
 * Singleton bridge that turns UI callbacks and server notifications into client, network and
 * screen actions; it is also registered as a Listener so dialog buttons route back to handleEvent
 * by numeric code.
 */
public final class CommandHandler
  implements Drawable, Listener
{
  public static CommandHandler instance;
  
  static
  {
    // Registration runs before the instance is built, so any code keyed on class id 29 can already
    // see this class when instance is first assigned.
    Static.regClass(29);
    cinitclone();
  }
  
  public static void cinitclone()
  {
    // Recreates the single instance; clears() sets it to null, so getInstance returns null until
    // this runs again.
    instance = new CommandHandler();
  }
  
  public static CommandHandler getInstance()
  {
    return instance;
  }
  
  public final void onMenu()
  {
    Client.menu();
  }
  
  public final void onCancel()
  {
    Client.cancel();
  }
  
  public final void onConfirm()
  {
    Client.confirm();
  }
  
  public final void onMessage(String paramString)
  {
    Client.showText(paramString);
  }
  
  public final void saveCredentials()
  {
    // Only mode 1 keeps the account and password; every other mode overwrites both stored keys
    // with empty strings so no stale login stays behind.
    if (Game.mode == 1)
    {
      Debug.put("armyUser", Game.getInstance().account.getName());
      Debug.put("armyPass", Game.getInstance().password.getName());
    }
    else
    {
      Debug.put("armyUser", "");
      Debug.put("armyPass", "");
    }
    if (MyMidlet.online) {
      Core.showTip(Strings.getArmyLogin());
    }
  }
  
  public final void sendChat(String paramString, int paramInt)
  {
    if (Core.sceneGame.isActive())
    {
      if (Scene.mode != 7) {
        Core.sceneGame.send(paramInt, paramString, 90);
      }
    }
    else if (Core.iconSet.isActive()) {
      IconSet.show(paramInt, paramString);
    }
  }
  
  public final void requestInfo(int paramInt)
  {
    Core.showMessage(Strings.getChatSent());
    Network.get().send((byte)2, paramInt);
  }
  
  /**
   * An id of -1 marks a direct popup message that bypasses the chat list entirely.
   */
  public final void addChatMessage(BonusEntry paramPairResult)
  {
    if (paramPairResult.id == -1)
    {
      String str = new StringBuffer(String.valueOf(paramPairResult.name)).append(": ").append(paramPairResult.text).toString();
      Core.popup.showMessage(str);
      Core.popup.show();
      return;
    }
    // Index 0 holds the world chat header (id -9999); every new message goes in at index 1 so the
    // newest stays directly under the header.
    if (Core.menuScreen.chatMessages.size() == 0)
    {
      // The list always starts with the world chat header entry
      BonusEntry localBonusEntry = new BonusEntry();
      localBonusEntry.id = -9999;
      localBonusEntry.name = "Chat thế giới";
      localBonusEntry.text = "";
      Core.menuScreen.chatMessages.addElement(localBonusEntry);
    }
    Core.menuScreen.chatMessages.insertElementAt(paramPairResult, 1);
    // Caps the list at 20 entries, header included, by dropping the oldest message at the tail;
    // one insert means at most one removal is needed.
    if (Core.menuScreen.chatMessages.size() > 20) {
      Core.menuScreen.chatMessages.removeElementAt(Core.menuScreen.chatMessages.size() - 1);
    }
    // Counts unseen messages; the chat view is rebuilt only if it is open (mode 6).
    Core.menuScreen.flashTimer += 1;
    if ((Core.menuScreen.active) && (Core.menuScreen.mode == 6)) {
      Core.menuScreen.buildChatList();
    }
  }
  
  public final void handleChatList(ItemList paramVector)
  {
    if (paramVector.size() > 0)
    {
      // Sends a message 32 request for every roster entry whose name matches the local player's
      // profile, and does not stop after the first match.
      for (int i = 0; i < paramVector.size(); i += 1)
      {
        RosterEntry localBattler;
        if ((localBattler = (RosterEntry)paramVector.elementAt(i)).name.equals(Core.player.profile.getName()))
        {
          Core.showChat(new StringBuffer(String.valueOf(Strings.getChatPrefix())).append(" ").append(localBattler.name).append(" ").append(Strings.getChatSuffix()).toString());
          Network localNetwork = Network.get();
          int id = localBattler.id;
          Message localMessage = new Message((byte)32);
          try
          {
            localMessage.writer().writeInt(id);
          }
          catch (IOException localIOException) {}
          localNetwork.session.sendMessage(localMessage);
          localMessage.cleanup();
        }
      }
      return;
    }
    Core.showMessage(Strings.getNoChat());
  }
  
  public final void confirmDownload(String paramString)
  {
    // The first two buttons share code 1002 with the same URL, so both open it and close the app;
    // the third (1003) just goes back.
    Core.dialog.show(paramString, new Callback("Download", this, 1002, paramString), new Callback("", this, 1002, paramString), new Callback(Strings.getDownloadButton(), this, 1003, null));
    Core.dialog.display();
  }
  
  public final void showDialog(String paramString, String paramString1, byte paramByte)
  {
    if ((MyMidlet.me != null) && (MyMidlet.me.name != null)) {
      // The return value of replace is discarded, so str below is the text passed in as given.
      FontSet.replace(paramString1, "@username", MyMidlet.me.name);
    }
    String str = paramString1;
    if (paramByte == 0)
    {
      boolean bool = Core.rememberMe;
      Core.dialog.show(paramString, new Callback(Strings.getDownloadLabel(), instance, 1002, str), new Callback("", instance, 1002, str), new Callback(Strings.getCancelButton(), instance, 1003, null));
      return;
    }
    if (paramByte == 1)
    {
      Core.dialog.show(paramString, new Callback(Strings.getDownloadLabel(), instance, 1002, str), new Callback("", instance, 1002, str), new Callback(Strings.getCancelButton(), instance, 1003, null));
      return;
    }
    if (paramByte == 2)
    {
      Core.dialog.show(paramString, new Callback(Strings.getDownloadLabel(), instance, 1002, str), new Callback("", instance, 1002, str), new Callback(Strings.getCancelButton(), instance, 1003, null));
      // Type 2 also goes back one screen straight after opening the dialog; types 0 and 1 leave
      // the screen stack as is.
      Core.back();
    }
  }
  
  /**
   * Codes are checked in sequence without else, so each call acts only on the branch whose code
   * matches; the 2000 and 2001 branches may return early.
   */
  public final void handleEvent(int paramInt, Object paramObject)
  {
    if (paramInt == 5000) {
      if (Game.getInstance().isServer) {
        MyMidlet.exit();
      } else {
        Core.back();
      }
    }
    if (paramInt == 1000) {
      Network.get().send((byte)0, (byte)-1, null);
    }
    if (paramInt == 1001) {
      Core.back();
    }
    if (paramInt == 1002)
    {
      String str = (String)paramObject;
      try
      {
        // After handing the URL to the platform the app closes; if platformRequest throws,
        // notifyDestroyed is skipped and the app stays open.
        MyMidlet.midlet.platformRequest(str);
        MyMidlet.midlet.notifyDestroyed();
      }
      catch (Exception localException) {}
    }
    if (paramInt == 1003) {
      Core.back();
    }
    if (paramInt == 1004)
    {
      String str = (String)paramObject;
      try
      {
        MyMidlet.midlet.platformRequest(str);
      }
      catch (Exception localException1) {}
      // Unlike 1002, code 1004 keeps the app running and always goes back, even when the request
      // fails.
      Core.back();
    }
    if (paramInt == 1005)
    {
      // Goes back first, so currentScreen below is the screen shown after the dialog has closed.
      Core.back();
      if (Core.currentScreen == Core.sceneGame)
      {
        Sprites.get().reset();
        // Rank 2 and above also send the same message 0 as code 1000.
        if (MyMidlet.me.rank >= 2) {
          Network.get().send((byte)0, (byte)-1, null);
        }
      }
      else if (Core.currentScreen == Core.iconSet)
      {
        IconSet localIconSet = Core.iconSet;
        if (MyMidlet.online)
        {
          for (int i = 0; i < Game2.fighters.length; i += 1) {
            if (Game2.fighters[i] != null) {
              Game2.fighters[i].clearState();
            }
          }
          localIconSet.reset();
          IconSet.reload();
          Sprites.get().setPosition(0, 0);
          Sprites.get().reset();
          Client.update();
        }
        if (MyMidlet.me.rank >= 2) {
          Network.get().send((byte)0, (byte)-1, null);
        }
      }
    }
    if (paramInt == 2000)
    {
      // With only one server configured there is nothing to choose from, so the app exits instead
      // of showing the server menu.
      if ((ServerMenu.serverNames != null) && (ServerMenu.serverNames.length == 1))
      {
        MyMidlet.exit();
        return;
      }
      if (Core.serverMenu == null) {
        Core.serverMenu = new ServerMenu();
      }
      Core.serverMenu.reset();
      Core.back();
      System.out.println("2000");
    }
    if (paramInt == 2001)
    {
      System.out.println("2001");
      if (!ServerMenu.bigVersion)
      {
        Core.back();
        if (!Game.getInstance().isServer) {
          Game.getInstance().start();
        } else {
          MyMidlet.exit();
        }
        if (Core.menuScreen.active) {
          Core.menuScreen.refresh();
        }
        if ((Core.menuScreen2 != null) && (Core.menuScreen2.active))
        {
          Core.menuScreen2.refresh();
          return;
        }
      }
      else
      {
        if ((ServerMenu.serverNames != null) && (ServerMenu.serverNames.length == 1))
        {
          MyMidlet.exit();
          return;
        }
        if (Core.serverMenu == null) {
          Core.serverMenu = new ServerMenu();
        }
        Core.serverMenu.reset();
        Core.back();
      }
    }
  }
  
  /**
   * The id is removed from the scene before the checks, so that happens even on paths that return
   * early.
   */
  public final void handleResponse(int paramInt, String paramString)
  {
    Scene.remove(paramInt);
    // Outside mode 7 the local player gets an OK dialog (code 1005); other ids whose fighter no
    // longer exists are ignored.
    if (Scene.mode != 7)
    {
      if (paramInt == MyMidlet.me.myId)
      {
        Core.showDialog(paramString, new Callback("OK", instance, 1005, null));
        return;
      }
      if (Game2.getFighter(paramInt) == null) {
        return;
      }
    }
    else
    {
      if (paramInt == MyMidlet.me.myId)
      {
        if (Core.currentScreen == Core.sceneGame)
        {
          Sprites.get().reset();
          if (MyMidlet.me.rank >= 2)
          {
            Network.get().send((byte)0, (byte)-1, null);
            return;
          }
        }
        return;
      }
    }
    // Clears the slot and name of the fighter whose id is given; only reached when that fighter
    // exists, or in mode 7 for ids other than the local player's.
    Game2.getFighter(paramInt).slot = -1;
    Game2.getFighter(paramInt).nameText = "";
  }
  
  public final void moveSlot(int paramInt, byte paramByte)
  {
    GameState.reset();
    // index is the fighter's current slot; the fighter moves to paramByte and the old slot is
    // nulled. When both are equal, the moved fighter ends up null.
    int index = Scene.indexOf(paramInt);
    Game2.fighters[paramByte] = Game2.fighters[index];
    // Name colour follows slot parity, e.g. slot 3 gets colour 1 and slot 4 gets colour 0.
    Game2.fighters[paramByte].nameColor = (byte)(paramByte % 2 == 0 ? 0 : 1);
    Game2.fighters[index] = null;
    // The local player's own slot indexes must follow the move, or later lookups by indexOfMe
    // would reach the emptied slot.
    if (paramInt == MyMidlet.me.myId)
    {
      IconSet.indexOfMe = paramByte;
      MyMidlet.me.myFighter = paramByte;
    }
    new StringBuffer("indexOfme= ").append(IconSet.indexOfMe);
    Debug.flush();
  }
  
  public final void handleSelect(int paramInt, boolean paramBoolean)
  {
    if (paramInt == MyMidlet.me.myId) {
      GameState.reset();
    }
    Scene.select(paramInt, paramBoolean);
  }
  
  public final void setList(ItemList paramVector)
  {
    Core.menuScreen.openFriendPage(paramVector);
    Core.menuScreen.show();
  }
  
  public final void refreshList()
  {
    MenuScreen.clear();
    Core.menuScreen.show();
  }
  
  public static void noop() {}
  
  public final void showMessage(String paramString)
  {
    Core.showMessage(paramString);
  }
  
  public final void showInfo(String paramString)
  {
    Core.showMessage(paramString);
  }
  
  public static void clears()
  {
    instance = null;
  }
}

/*
 * Builds and sends the client's request packets: each method creates a Packet with a one-byte
 * command code, writes its arguments in a fixed order through packet.writer(), and hands the
 * packet to the shared Connection, usually followed by packet.cleanup(). All state lives in one
 * lazily created instance holding that Connection, so setConnection must run before any send
 * method, since every send goes through this.connection. Several requests share one command code
 * and are told apart by a leading sub-type byte, such as the -98 family, code 26, code 88 and code
 * -46. A few senders also call GameState.showWaiting or Client.reset after sending, some send only
 * outside battle, and clears drops the instance so the next getInstance builds a fresh one.
 */
package game;

import java.io.IOException;

public final class MessageSender {
   /**
    * The connection every send method writes through; it stays null on a new instance until
    * setConnection is called, and each instance keeps its own.
    */
   Connection connection;
   /**
    * Process-wide instance shared by all callers; getInstance creates it and clears sets it back
    * to null.
    */
   private static MessageSender instance;

    /**
     * Replaces the connection used by all later sends on this instance; must be called before the
     * first send and again after clears plus getInstance.
     */
    public final void setConnection(Connection connection) {
       this.connection = connection;
   }

    /**
     * Builds the instance on the first call, or on the first call after clears, and then returns
     * that same object on every later call; a newly built instance has no connection yet.
     */
    public static MessageSender getInstance() {
      if (instance == null) {
         instance = new MessageSender();
      }

      return instance;
   }

    /**
     * Sends code -110 with the clan id as an int followed by the role byte. Writing and sending
     * both sit inside the try, so a failure while writing prints the trace and sends nothing, and
     * the finally block runs cleanup whether or not send succeeded.
     */
    public final void sendClanRole(int clanId, byte role) {
      (new StringBuffer("REMOTE CLAN id = ")).append(clanId).append(" role= ").append(role);
      Debug.log();
      Packet packet = null;

      try {
         packet = new Packet((byte)-110);
         packet.writer().writeInt(clanId);
         packet.writer().writeByte(role);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sends code -105 carrying only the clan id as an int, using the same try, catch and finally
     * layout as sendClanRole, so cleanup runs after success or failure.
     */
    public final void sendClanMember(int clanId) {
      (new StringBuffer("MEMBER CLAN ")).append(clanId);
      Debug.log();
      Packet packet = null;

      try {
         packet = new Packet((byte)-105);
         packet.writer().writeInt(clanId);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Requests an icon with code -41; the id is written with writeShort even though the parameter
     * is an int.
     */
    public final void requestIcon(int iconId) {
      Packet packet = null;

      try {
         (new StringBuffer("REQUEST ICON ")).append(iconId);
         Debug.log();
         packet = new Packet((byte)-41);
         packet.writer().writeShort(iconId);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Writes exactly seven shorts, one per slot from index 0 to 6: the card's info.id, or -1 for
     * an empty slot. The array must hold at least seven entries. Example: slots {card with id 12,
     * null, card with id 40, null, null, null, null} send 12, -1, 40, -1, -1, -1, -1. An
     * IOException while writing skips both send and cleanup, since both are inside the try.
     */
    public final void sendTeamSlots(Card[] cards) {
      Packet packet = new Packet((byte)-66);

      try {
         for(int i = 0; i < 7; ++i) {
            if (cards[i] != null) {
               packet.writer().writeShort(cards[i].info.id);
            } else {
               packet.writer().writeShort(-1);
            }
         }

         this.connection.send(packet);
         packet.cleanup();
      } catch (IOException e) {
      }

      Debug.log();
   }

    /**
     * Login request with code 1: three strings in the order user, pass, extraInfo, then the type
     * byte. Send and cleanup are inside the try, so an IOException sends nothing and is swallowed
     * without a trace.
     */
    public final void sendLogin(String user, String pass, String extraInfo, byte type) {
      (new StringBuffer("login user= ")).append(user).append(" pass= ").append(pass);
      Debug.log();
      Packet packet = new Packet((byte)1);

      try {
         packet.writer().writeUTF(user);
         packet.writer().writeUTF(pass);
         packet.writer().writeUTF(extraInfo);
         packet.writer().writeByte(type);
         this.connection.send(packet);
         packet.cleanup();
      } catch (IOException e) {
      }

      Debug.log();
   }

    /**
     * Second login step with code -58: the user name followed by a constant byte 1.
     */
    public final void sendLogin2(String user) {
      (new StringBuffer("Login 2 user= ")).append(user);
      Debug.log();
      Packet packet = null;

      try {
         packet = new Packet((byte)-58);
         packet.writer().writeUTF(user);
         packet.writer().writeByte(1);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Code -28 starts with the action byte and its payload depends on it: action 1 appends the
     * value byte, action 2 appends the text, and any other action sends the lone action byte.
     * Example: action 1, value 5 sends 1, 5 and never touches text. Here send is outside the try,
     * so it runs even after a write fails, then the waiting indicator is shown before cleanup.
     */
    public final void sendAction(byte action, byte value, String text) {
      Debug.log();
      Packet packet = new Packet((byte)-28);

      try {
         packet.writer().writeByte(action);
         if (action == 1) {
            packet.writer().writeByte(value);
         }

         if (action == 2) {
            packet.writer().writeUTF(text);
         }
      } catch (IOException e) {
      }

      this.connection.send(packet);
      GameState.showWaiting();
      packet.cleanup();
   }

    /**
     * Sends code -57 with no payload.
     */
    public final void sendTop(byte type) {
      Packet packet = new Packet((byte)-57);
      this.connection.send(packet);
      packet.cleanup();
      (new StringBuffer("SendM TOP: ")).append(-1);
      Debug.log();
   }

    /**
     * Code 8 carries two bytes then a string. Send and cleanup sit after the try, so they run
     * whatever the write outcome.
     */
    public final void sendExtraData(byte first, byte second, String text) {
      Packet packet = new Packet((byte)8);

      try {
         packet.writer().writeByte(first);
         packet.writer().writeByte(second);
         packet.writer().writeUTF(text);
      } catch (IOException e) {
      }

      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Sends a single string under code 54; the same one-string layout is used by codes 18 and 9
     * below.
     */
    public final void sendString(String text) {
      Packet packet = new Packet((byte)54);

      try {
         packet.writer().writeUTF(text);
      } catch (IOException e) {
      }

      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Sends the empty code 15 request, then calls Client.reset only after the packet has been sent
     * and cleaned up.
     */
    public final void sendRefresh() {
      Packet packet = new Packet((byte)15);
      this.connection.send(packet);
      packet.cleanup();
      Client.reset();
      Debug.log();
   }

    /**
     * Sends code 16 with one boolean.
     */
    public final void sendFlag(boolean flag) {
      Packet packet = new Packet((byte)16);

      try {
         packet.writer().writeBoolean(flag);
      } catch (IOException e) {
      }

      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Sends code 19 with the amount written as an int.
     */
    public final void sendMoney(int money) {
      (new StringBuffer("set money ")).append(money);
      Debug.log();
      Packet packet = new Packet((byte)19);

      try {
         packet.writer().writeInt(money);
      } catch (IOException e) {
      }

      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Sends a single string under code 18.
     */
    public final void sendText(String text) {
      Packet packet = new Packet((byte)18);

      try {
         packet.writer().writeUTF(text);
      } catch (IOException e) {
      }

      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Sends a chat line under code 9 as one string.
     */
    public final void sendChat(String message) {
      Packet packet = new Packet((byte)9);

      try {
         packet.writer().writeUTF(message);
      } catch (IOException e) {
      }

      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Sends code 11 with the player id as an int; the log call follows the send.
     */
    public final void sendKick(int playerId) {
      Packet packet = new Packet((byte)11);

      try {
         packet.writer().writeInt(playerId);
      } catch (IOException e) {
      }

      this.connection.send(packet);
      packet.cleanup();
      (new StringBuffer("SendM Kick: ID")).append(playerId);
      Debug.log();
   }

    /**
     * Sends code 28 with one byte.
     */
    public final void sendByte(byte value) {
      Packet packet = new Packet((byte)28);

      try {
         packet.writer().writeByte(value);
      } catch (IOException e) {
      }

      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Sends username, password, extra, and then extra a second time. A null or empty extra becomes
     * "" in that last field. A null extra is also written as "" in the first extra field.
     */
    public final void sendRegister(String username, String password, String extra) {
      (new StringBuffer("Request Register ")).append(extra).append(" ").append(password);
      Debug.log();

      try {
         Packet packet;
         (packet = new Packet((byte)-71)).writer().writeUTF(username);
         packet.writer().writeUTF(password);
         packet.writer().writeUTF(extra != null ? extra : "");
         if (extra != null && !extra.equals("")) {
            packet.writer().writeUTF(extra);
         } else {
            packet.writer().writeUTF("");
         }

         this.connection.send(packet);
         packet.cleanup();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

    /**
     * Code 29 always starts with the mode byte; the int value is appended only for modes 1 and 2.
     * Example: mode 1, value 300 sends 1, 300, while mode 3 sends just 3. The catch covers any
     * Exception and the send still runs afterward.
     */
    public final void sendModeInt(byte mode, int value) {
      Debug.log();
      Packet packet = new Packet((byte)29);

      try {
         packet.writer().writeByte(mode);
         if (mode == 1 || mode == 2) {
            packet.writer().writeInt(value);
         }
      } catch (Exception e) {
      }

      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Sends code 5 with an int id followed by a string.
     */
    public final void sendIntString(int id, String text) {
      Packet packet = new Packet((byte)5);

      try {
         packet.writer().writeInt(id);
         packet.writer().writeUTF(text);
      } catch (IOException e) {
      }

      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Sends code 58 with one provider byte.
     */
    public final void sendGuiProvider(byte provider) {
      (new StringBuffer("gui provider= ")).append(provider);
      Debug.log();
      Packet packet = new Packet((byte)58);

      try {
         packet.writer().writeByte(provider);
      } catch (IOException e) {
      }

      this.connection.send(packet);
   }

    /**
     * Code -62 carries two strings, serial then code, and a type byte; the console line printed
     * depends on whether type is 0 or anything else. The send runs after the try even when a write
     * fails.
     */
    public final void sendNapCard(String serial, String code, byte type) {
      Packet packet = new Packet((byte)-62);

      try {
         packet.writer().writeUTF(serial);
         packet.writer().writeUTF(code);
         packet.writer().writeByte(type);
         System.out.println(type == 0 ? "Nap vang" : "Nap ngoc");
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Sends code 83 with no payload, then cleans up.
     */
    public final void sendCommand83() {
      Debug.log();
      Packet packet = new Packet((byte)83);
      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Sends code 20 with no payload, then cleans up.
     */
    public final void sendCommand20() {
      Debug.log();
      Packet packet = new Packet((byte)20);
      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Sends code 75 with the map id as one byte; a write failure is printed and the packet is
     * still sent.
     */
    public final void sendGuiMap(byte mapId) {
      Packet packet = new Packet((byte)75);
      (new StringBuffer("gui map ")).append(mapId);
      Debug.log();

      try {
         packet.writer().writeByte(mapId);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Code 79 writes count as a byte, then count pairs interleaved as x then y ints. Both arrays
     * must hold at least count entries; a count of zero or below writes only the count byte.
     * Example: count 2, xs {10, 20}, ys {5, 6} sends 2, 10, 5, 20, 6. Any exception, including a
     * short array, is printed and the packet is sent as far as it got.
     */
    public final void sendCoordinates(byte count, int[] xs, int[] ys) {
      Packet packet = new Packet((byte)79);

      try {
         packet.writer().writeByte(count);

         for(int i = 0; i < count; ++i) {
            (new StringBuffer("x= ")).append(xs[i]);
            Debug.log();
            packet.writer().writeInt(xs[i]);
            packet.writer().writeInt(ys[i]);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Sends code 21 with x and y as shorts; logging happens after the send.
     */
    public final void sendGuiMove(short x, short y) {
      Packet packet = new Packet((byte)21);

      try {
         packet.writer().writeShort(x);
         packet.writer().writeShort(y);
      } catch (Exception e) {
      }

      this.connection.send(packet);
      packet.cleanup();
      (new StringBuffer("GUI MOVE: x=")).append(x).append(" y=").append(y);
      Debug.log();
   }

    /**
     * Code 22 writes bullet byte, x, y and angle shorts, the force byte, then force2 only when
     * ItemCheck.hasForce2(bullet) is true, and finally shootCount. The field after force therefore
     * depends on the bullet: with force2 it is force2, without it is shootCount. Exceptions are
     * swallowed and the send still runs.
     */
    public final void sendFire(byte bullet, short x, short y, short angle, byte force, byte force2, byte shootCount) {
      Packet packet = new Packet((byte)22);

      try {
         packet.writer().writeByte(bullet);
         packet.writer().writeShort(x);
         packet.writer().writeShort(y);
         packet.writer().writeShort(angle);
         packet.writer().writeByte(force);
         if (ItemCheck.hasForce2(bullet)) {
            packet.writer().writeByte(force2);
         }

         packet.writer().writeByte(shootCount);
      } catch (Exception e) {
      }

      this.connection.send(packet);
      packet.cleanup();
      (new StringBuffer("SendWait_Fire bull: ")).append(bullet).append(" nShoot: ").append(shootCount).append(" force2= ").append(force2).append(" X= ").append(x).append(" Y= ").append(y).append(" angle= ").append(angle);
      Debug.log();
   }

    /**
     * Does nothing at all while BattleState.inBattle is true; otherwise sends the empty code 23
     * request.
     */
    public final void sendCommand23() {
      if (!BattleState.inBattle) {
         Debug.log();
         Packet packet = new Packet((byte)23);
         this.connection.send(packet);
         packet.cleanup();
      }
   }

    /**
     * Sends only when not in battle and Character.locked is false; in either other case the method
     * returns without building a packet. Code 53 carries x then y as shorts.
     */
    public final void sendPosition(short x, short y) {
      if (!BattleState.inBattle) {
         if (!Character.locked) {
            Packet packet = new Packet((byte)53);

            try {
               packet.writer().writeShort(x);
               packet.writer().writeShort(y);
            } catch (Exception e) {
               e.printStackTrace();
            }

            this.connection.send(packet);
            packet.cleanup();
         }

      }
   }

    public final void sendBoolInt(boolean flag, int value) {
      Packet packet = new Packet((byte)78);

      try {
         packet.writer().writeBoolean(true);
         packet.writer().writeInt(-1);
      } catch (Exception e) {
      }

      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Like sendCommand23, skipped entirely during battle; otherwise sends empty code 49.
     */
    public final void sendCommand49() {
      if (!BattleState.inBattle) {
         Packet packet = new Packet((byte)49);
         this.connection.send(packet);
         packet.cleanup();
         Debug.log();
      }
   }

    /**
     * Code 26 with a single index byte; sendUseBagItem and sendUseBodyItem reuse code 26 but
     * append a second byte.
     */
    public final void sendUseItem(byte index) {
      Packet packet = new Packet((byte)26);

      try {
         packet.writer().writeByte(index);
      } catch (Exception e) {
      }

      this.connection.send(packet);
      packet.cleanup();
      (new StringBuffer("SendM UseITEM ")).append(index);
      Debug.log();
   }

    public final void sendCommand71() {
      Packet packet = new Packet((byte)71);
      this.connection.send(packet);
      packet.cleanup();
   }

    public final void sendCommand4() {
      Packet packet = new Packet((byte)-4);
      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Sends code 56 with the int argument passed to writeByte.
     */
    public final void sendByteInt(int value) {
      Packet packet = new Packet((byte)56);

      try {
         packet.writer().writeByte(value);
      } catch (Exception e) {
      }

      this.connection.send(packet);
   }

    /**
     * Sends code 81 with two strings in argument order.
     */
    public final void sendPairStrings(String first, String second) {
      Packet packet = new Packet((byte)81);

      try {
         packet.writer().writeUTF(first);
         packet.writer().writeUTF(second);
      } catch (Exception e) {
      }

      this.connection.send(packet);
   }

    /**
     * Code 72 carries type byte, item id short and quantity byte, then shows the waiting
     * indicator; the send happens even if a write threw.
     */
    public final void sendBuyItem(byte type, short itemId, byte quantity) {
      (new StringBuffer("Buy Item id")).append(itemId);
      Debug.log();
      Packet packet = new Packet((byte)72);

      try {
         packet.writer().writeByte(type);
         packet.writer().writeShort(itemId);
         packet.writer().writeByte(quantity);
      } catch (Exception e) {
      }

      this.connection.send(packet);
      GameState.showWaiting();
   }

    public final void sendByteString(byte type, String text) {
      String emptyText = "";
      Packet packet = new Packet((byte)85);

      try {
         packet.writer().writeByte(5);
         packet.writer().writeUTF(emptyText);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.connection.send(packet);
   }

    /**
     * A null text is replaced with the empty string before writing, so writeUTF is never given
     * null here.
     */
    public final void sendNullableString(String text) {
      if (text == null) {
         text = "";
      }

      Packet packet = new Packet((byte)-61);

      try {
         packet.writer().writeUTF(text);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.connection.send(packet);
   }

    /**
     * Code -46 with sub-type byte 1 followed by the value; sendZeroByte uses the same code with
     * sub-type 0 and no value.
     */
    public final void sendByteOne(byte value) {
      Packet packet = new Packet((byte)-46);

      try {
         packet.writer().writeByte(1);
         packet.writer().writeByte(value);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.connection.send(packet);
   }

    /**
     * Sends code 103 with no payload.
     */
    public final void sendCommand103() {
      Debug.log();
      Packet packet = new Packet((byte)103);
      this.connection.send(packet);
   }

    /**
     * Sends code -33 with no payload.
     */
    public final void sendCommand33() {
      Debug.log();
      Packet packet = new Packet((byte)-33);
      this.connection.send(packet);
   }

    /**
     * Code -46 with sub-type 0 only, then shows the waiting indicator after sending.
     */
    public final void sendZeroByte() {
      Packet packet = new Packet((byte)-46);

      try {
         packet.writer().writeByte(0);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.connection.send(packet);
      GameState.showWaiting();
   }

    /**
     * Code 114 reports the client: Client.clientType as a byte, Graphics.zoomLevel as a byte, then
     * the fixed version string, read at call time in that order.
     */
    public final void sendVersion() {
      Packet packet = new Packet((byte)114);

      try {
         packet.writer().writeByte(Client.clientType);
         packet.writer().writeByte(Graphics.zoomLevel);
         packet.writer().writeUTF("3.7.1");
         (new StringBuffer("gui version 3.7.1 ,zoomlevel=")).append(Graphics.zoomLevel);
         Debug.log();
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.connection.send(packet);
   }

    /**
     * Sends code -117 with no payload.
     */
    public final void sendCommand117() {
      Debug.log();
      Packet packet = new Packet((byte)-117);
      this.connection.send(packet);
   }

    /**
     * Requests a material icon with code 126 and the id as a short.
     */
    public final void sendMaterialIcon(short iconId) {
      (new StringBuffer("get material icon ")).append(iconId);
      Debug.log();
      Packet packet = new Packet((byte)126);

      try {
         packet.writer().writeShort(iconId);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.connection.send(packet);
   }

    public final void sendTriple(byte first, byte second, byte third) {
      Packet packet = new Packet((byte)-12);

      try {
         packet.writer().writeByte(1);
         packet.writer().writeByte(second);
         packet.writer().writeByte(third);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.connection.send(packet);
   }

    public final void requestList(byte type, int page) {
      (new StringBuffer("request list : page= ")).append(-1);
      Debug.log();
      Packet packet = new Packet((byte)-14);

      try {
         packet.writer().writeByte(-1);
         packet.writer().writeByte(-1);
      } catch (IOException e) {
      }

      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Sends code -112 with one short; write and send are in the try, and cleanup runs in finally.
     */
    public final void sendShortRequest(short value) {
      Debug.log();
      Packet packet = null;

      try {
         packet = new Packet((byte)-112);
         packet.writer().writeShort(value);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sends code -31 with no payload, then cleans up.
     */
    public final void sendCommand31() {
      Debug.log();
      Packet packet = new Packet((byte)-31);
      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Sends code -60 with no payload, then cleans up.
     */
    public final void sendCommand60() {
      Debug.log();
      Packet packet = new Packet((byte)-60);
      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Sends code -32 with no payload, then cleans up.
     */
    public final void sendCommand32() {
      Debug.log();
      Packet packet = new Packet((byte)-32);
      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Sends code -37 with no payload, then cleans up.
     */
    public final void sendCommand37() {
      Debug.log();
      Packet packet = new Packet((byte)-37);
      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Code -44 carries level then id, each as one byte.
     */
    public final void sendClanGet(byte level, byte id) {
      (new StringBuffer("get +")).append(level).append(" id= ").append(id);
      Debug.log();
      Packet packet = null;

      try {
         packet = new Packet((byte)-44);
         packet.writer().writeByte(level);
         packet.writer().writeByte(id);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Requests bullet data with code -40 and the id as a short.
     */
    public final void sendBullId(short bulletId) {
      (new StringBuffer("GET BULL ID ")).append(bulletId);
      Debug.log();
      Packet packet = null;

      try {
         packet = new Packet((byte)-40);
         packet.writer().writeShort(bulletId);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sends empty code -67 inside try, with cleanup in finally.
     */
    public final void sendCommand67() {
      Debug.log();
      Packet packet = null;

      try {
         packet = new Packet((byte)-67);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sends code -38 with no payload, then cleans up.
     */
    public final void sendCommand38() {
      Debug.log();
      Packet packet = new Packet((byte)-38);
      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Code -99 writes the name, then six shorts in the fixed order head, leg, body, wing, weapon,
     * balo; swapping arguments changes which part each value is read as. A failure anywhere skips
     * the send, and cleanup still runs in finally.
     */
    public final void sendCharacter(String name, short head, short leg, short body, short wing, short weapon, short balo) {
      Debug.log();
      Packet packet = new Packet((byte)-99);

      try {
         packet.writer().writeUTF(name);
         packet.writer().writeShort(head);
         packet.writer().writeShort(leg);
         packet.writer().writeShort(body);
         packet.writer().writeShort(wing);
         packet.writer().writeShort(weapon);
         packet.writer().writeShort(balo);
         (new StringBuffer("name= ")).append(name).append(" head").append(head).append(" leg ").append(leg).append(" body").append(body).append(" wing").append(wing).append("weapon ").append(weapon).append(" balo ").append(balo);
         Debug.log();
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Code -43 with tab and page bytes; the waiting indicator is shown only after a successful
     * send, since both calls are inside the try.
     */
    public final void sendTabPage(byte tab, byte page) {
      (new StringBuffer("request tab ")).append(tab).append(" page= ").append(page);
      Debug.log();
      Packet packet = new Packet((byte)-43);

      try {
         packet.writer().writeByte(tab);
         packet.writer().writeByte(page);
         this.connection.send(packet);
         GameState.showWaiting();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Code -48 with the slot byte; send, waiting indicator and cleanup run in that order after the
     * try.
     */
    public final void sendBanItem(byte slot) {
      (new StringBuffer(">> ban item tai vi tri ")).append(slot);
      Debug.log();
      Packet packet = new Packet((byte)-48);

      try {
         packet.writer().writeByte(slot);
      } catch (IOException e) {
      }

      this.connection.send(packet);
      GameState.showWaiting();
      packet.cleanup();
   }

    /**
     * Code 26 with the slot followed by 1; sendUseBodyItem sends the same layout with 0, so the
     * second byte selects bag versus body.
     */
    public final void sendUseBagItem(byte slot) {
      (new StringBuffer(">> su dung item trong BAG tai vi tri ")).append(slot);
      Debug.log();
      Packet packet = new Packet((byte)26);

      try {
         packet.writer().writeByte(slot);
         packet.writer().writeByte(1);
      } catch (IOException e) {
      }

      this.connection.send(packet);
      GameState.showWaiting();
      packet.cleanup();
   }

    /**
     * Same as sendUseBagItem but the trailing byte is 0.
     */
    public final void sendUseBodyItem(byte slot) {
      (new StringBuffer(">> su dung item trong BODY tai vi tri ")).append(slot);
      Debug.log();
      Packet packet = new Packet((byte)26);

      try {
         packet.writer().writeByte(slot);
         packet.writer().writeByte(0);
      } catch (IOException e) {
      }

      this.connection.send(packet);
      GameState.showWaiting();
      packet.cleanup();
   }

    /**
     * Code -65 always writes the first byte, then each of the other three only when it is not -1,
     * so the payload is one to four bytes in argument order. Example: (3, -1, 7, -1) sends 3, 7.
     * The waiting indicator follows the send.
     */
    public final void sendFourBytes(int first, int second, int third, int fourth) {
      Packet packet = new Packet((byte)-65);

      try {
         packet.writer().writeByte(first);
         // -1 marks an absent value that is left out of the packet
         if (second != -1) {
            packet.writer().writeByte(second);
         }

         if (third != -1) {
            packet.writer().writeByte(third);
         }

         if (fourth != -1) {
            packet.writer().writeByte(fourth);
         }
      } catch (IOException e) {
      }

      this.connection.send(packet);
      GameState.showWaiting();
      packet.cleanup();
   }

    /**
     * Code -92 writes holes.size() as a byte, then per hole its id, x and y as shorts and its type
     * as a byte. Each element must be a Hole; a failed cast is not an IOException, so it leaves
     * the method before anything is sent.
     */
    public final void sendHoleList(ItemList holes) {
      Packet packet = new Packet((byte)-92);

      try {
         (new StringBuffer("so lo duc ")).append(holes.size());
         Debug.log();
         packet.writer().writeByte(holes.size());

         for(int i = 0; i < holes.size(); ++i) {
            Hole hole = (Hole)holes.elementAt(i);
            packet.writer().writeShort(hole.id);
            packet.writer().writeShort(hole.x);
            packet.writer().writeShort(hole.y);
            packet.writer().writeByte(hole.type);
            (new StringBuffer("da gui hole map ")).append(hole.id).append(" x= ").append(hole.x).append(" y= ").append(hole.y).append(" type= ").append(hole.type);
            Debug.log();
         }
      } catch (IOException e) {
      }

      this.connection.send(packet);
      packet.cleanup();
   }

    /**
     * Code -106 starts with the type byte; type 0 appends the text and type 2 appends the int
     * value, while other types send the lone byte. Example: type 2, value 50 sends 2, 50.
     */
    public final void sendClanMessage(int type, String text, int value) {
      Packet packet = null;

      try {
         (new StringBuffer("CLAN MESSAGE type= ")).append(type);
         Debug.log();
         packet = new Packet((byte)-106);
         packet.writer().writeByte(type);
         if (type == 0) {
            packet.writer().writeUTF(text);
         }

         if (type == 2) {
            packet.writer().writeInt(value);
         }

         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sends empty code -109 with cleanup in finally.
     */
    public final void sendCommand109() {
      Debug.log();
      Packet packet = null;

      try {
         packet = new Packet((byte)-109);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Code -103 starts with the action; actions 2 and 4 append the id short and slogan string, and
     * every other action appends only the value byte. Example: action 1, value 3 sends 1, 3.
     */
    public final void sendClanSlogan(byte action, short id, String slogan, byte value) {
      (new StringBuffer("get clan + ")).append(id).append(" action= ").append(action);
      Debug.log();
      Packet packet = null;

      try {
         packet = new Packet((byte)-103);
         packet.writer().writeByte(action);
         if (action == 2 || action == 4) {
            packet.writer().writeShort(id);
            packet.writer().writeUTF(slogan);
            (new StringBuffer("SEND SLOGAN= ")).append(slogan);
            Debug.log();
         } else {
            packet.writer().writeByte(value);
         }

         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sends code -113 with the search text as one string.
     */
    public final void sendClanSearch(String query) {
      (new StringBuffer("send SEARCH CLAN ")).append(query);
      Debug.log();
      Packet packet = null;

      try {
         packet = new Packet((byte)-113);
         packet.writer().writeUTF(query);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Code -104 carries the clan id as an int, then the action byte.
     */
    public final void sendJoinClan(int clanId, byte action) {
      (new StringBuffer("JOIN CLAN ")).append(clanId).append(" // ").append(action);
      Debug.log();
      Packet packet = null;

      try {
         packet = new Packet((byte)-104);
         packet.writer().writeInt(clanId);
         packet.writer().writeByte(action);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    public final void sendClanInvite(byte action, int playerId, int clanId, int code) {
      (new StringBuffer("invite action = ")).append(action).append("layerid= ").append(-1).append(" clanID= ").append(clanId).append(" code= ").append(code);
      Debug.log();
      Packet packet = null;

      try {
         packet = new Packet((byte)-111);
         packet.writer().writeByte(action);
         if (action == 0) {
            packet.writer().writeInt(-1);
         }

         // Actions 1 and 2 both append clanId then code as ints; actions other than 0, 1 and 2
         // send only the action byte.
         if (action == 1 || action == 2) {
            packet.writer().writeInt(clanId);
            packet.writer().writeInt(code);
         }

         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sends empty code 2 with cleanup in finally.
     */
    public final void sendCommand2() {
      Debug.log();
      Packet packet = null;

      try {
         packet = new Packet((byte)2);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Code -118 with the shop page as one byte.
     */
    public final void sendClanShopPage(byte page) {
      (new StringBuffer("shop clan page ")).append(page);
      Debug.log();
      Packet packet = null;

      try {
         packet = new Packet((byte)-118);
         packet.writer().writeByte(page);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sends code -119 with no payload.
     */
    public final void sendCommand119() {
      Packet packet = new Packet((byte)-119);
      this.connection.send(packet);
   }

    /**
     * Code -91 with two bytes in argument order.
     */
    public final void sendCommand91(byte first, byte second) {
      Packet packet = null;

      try {
         packet = new Packet((byte)-91);
         packet.writer().writeByte(first);
         packet.writer().writeByte(second);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Code 88 with sub-type 0 only; sendCommand88One shares the code with sub-type 1 and an extra
     * byte.
     */
    public final void sendCommand88Zero() {
      Packet packet = null;

      try {
         packet = new Packet((byte)88);
         packet.writer().writeByte(0);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Code 88 with sub-type 1 followed by the value byte.
     */
    public final void sendCommand88One(byte value) {
      Packet packet = null;

      try {
         packet = new Packet((byte)88);
         packet.writer().writeByte(1);
         packet.writer().writeByte(value);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * First of the -98 family, where the byte after the code picks the request; this one is
     * sub-type 0 with nothing after it.
     */
    public final void sendTradeZero() {
      Packet packet = null;

      try {
         packet = new Packet((byte)-98);
         packet.writer().writeByte(0);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sub-type 2 of code -98 followed by two shorts in argument order.
     */
    public final void sendTradeShorts(int first, int second) {
      Packet packet = null;

      try {
         packet = new Packet((byte)-98);
         packet.writer().writeByte(2);
         packet.writer().writeShort(first);
         packet.writer().writeShort(second);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sub-type 3 of code -98 followed by the name string.
     */
    public final void sendTradeName(String name) {
      Packet packet = null;

      try {
         packet = new Packet((byte)-98);
         packet.writer().writeByte(3);
         packet.writer().writeUTF(name);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sub-type 4 of code -98 followed by one byte.
     */
    public final void sendTradeByte(byte value) {
      Packet packet = null;

      try {
         packet = new Packet((byte)-98);
         packet.writer().writeByte(4);
         packet.writer().writeByte(value);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sub-type 5 of code -98 with nothing after it.
     */
    public final void sendTradeFive() {
      Packet packet = null;

      try {
         packet = new Packet((byte)-98);
         packet.writer().writeByte(5);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sub-type 9 of code -98, then the action byte and an action-dependent tail: 0 or 1 append
     * playerId as an int, 2 appends index byte and amount int, 4 appends index only, and any other
     * action adds nothing. Example: action 2, index 3, amount 500 sends 9, 2, 3, 500.
     */
    public final void sendTradeAction(byte action, int playerId, byte index, int amount) {
      (new StringBuffer("giao dich action = ")).append(action);
      Debug.log();
      Packet packet = null;

      try {
         packet = new Packet((byte)-98);
         packet.writer().writeByte(9);
         packet.writer().writeByte(action);
         if (action == 0 || action == 1) {
            packet.writer().writeInt(playerId);
         }

         if (action == 2) {
            (new StringBuffer("gui len indxe =")).append(index).append(" num= ").append(amount);
            Debug.log();
            packet.writer().writeByte(index);
            packet.writer().writeInt(amount);
         }

         if (action == 4) {
            packet.writer().writeByte(index);
         }

         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sub-type 7 of code -98 with nothing after it.
     */
    public final void sendTradeSeven() {
      Packet packet = null;

      try {
         packet = new Packet((byte)-98);
         packet.writer().writeByte(7);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sub-type 8 of code -98 followed by the value written as a byte.
     */
    public final void sendTradeEight(int value) {
      Packet packet = null;

      try {
         packet = new Packet((byte)-98);
         packet.writer().writeByte(8);
         packet.writer().writeByte(value);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sub-type 11 of code -98 followed by the npc id written as a short.
     */
    public final void sendNpcId(int npcId) {
      (new StringBuffer("npc id")).append(npcId);
      Debug.log();
      Packet packet = null;

      try {
         packet = new Packet((byte)-98);
         packet.writer().writeByte(11);
         packet.writer().writeShort(npcId);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sub-type 12 of code -98 followed by npcId, menuId and option as three bytes; sendConfirmMenu
     * also uses sub-type 12 but sends just one byte after it.
     */
    public final void sendMenu(int npcId, int menuId, int option) {
      System.out.println((new StringBuffer("menuid: ")).append(menuId).toString());
      Packet packet = null;

      try {
         packet = new Packet((byte)-98);
         packet.writer().writeByte(12);
         packet.writer().writeByte(npcId);
         packet.writer().writeByte(menuId);
         packet.writer().writeByte(option);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sub-type 12 of code -98 followed by a single menu byte.
     */
    public final void sendConfirmMenu(byte menu) {
      (new StringBuffer("confirme menu=")).append(menu);
      Debug.log();
      Packet packet = null;

      try {
         packet = new Packet((byte)-98);
         packet.writer().writeByte(12);
         packet.writer().writeByte(menu);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sub-type 14 of code -98 with option byte 0; the other sub-type 14 senders use options 1 to
     * 5.
     */
    public final void sendMenuZero() {
      Packet packet = null;

      try {
         packet = new Packet((byte)-98);
         packet.writer().writeByte(14);
         packet.writer().writeByte(0);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sub-type 14 with option 1 when accept is true and 2 otherwise, then the value byte. Example:
     * accept false, value 7 sends 14, 2, 7.
     */
    public final void sendMenuChoice(boolean accept, byte value) {
      Packet packet = null;

      try {
         packet = new Packet((byte)-98);
         packet.writer().writeByte(14);
         packet.writer().writeByte(accept ? 1 : 2);
         packet.writer().writeByte(value);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sub-type 14 with option 3 and no value.
     */
    public final void sendMenuThree() {
      Packet packet = null;

      try {
         packet = new Packet((byte)-98);
         packet.writer().writeByte(14);
         packet.writer().writeByte(3);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sub-type 14 with option 4 when accept is true and 5 otherwise, then the value byte.
     */
    public final void sendMenuFourFive(boolean accept, byte value) {
      Packet packet = null;

      try {
         packet = new Packet((byte)-98);
         packet.writer().writeByte(14);
         packet.writer().writeByte(accept ? 4 : 5);
         packet.writer().writeByte(value);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sends code -126 with one int.
     */
    public final void sendCommand126(int value) {
      Packet packet = null;

      try {
         packet = new Packet((byte)-126);
         packet.writer().writeInt(value);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sub-type 16 of code -98 with nothing after it.
     */
    public final void sendMenuSixteen() {
      Packet packet = null;

      try {
         packet = new Packet((byte)-98);
         packet.writer().writeByte(16);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Code 43 writes the nine strings in parameter order; a failure on any of them skips the send,
     * and cleanup still runs in finally.
     */
    public final void sendNineStrings(String text1, String text2, String text3, String text4, String text5, String text6, String text7, String text8, String text9) {
      Packet packet = null;

      try {
         packet = new Packet((byte)43);
         packet.writer().writeUTF(text1);
         packet.writer().writeUTF(text2);
         packet.writer().writeUTF(text3);
         packet.writer().writeUTF(text4);
         packet.writer().writeUTF(text5);
         packet.writer().writeUTF(text6);
         packet.writer().writeUTF(text7);
         packet.writer().writeUTF(text8);
         packet.writer().writeUTF(text9);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Sends code 119, the positive counterpart of the -119 used by sendCommand119.
     */
    public final void sendCommand119Alt() {
      Packet packet = null;

      try {
         packet = new Packet((byte)119);
         this.connection.send(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
            packet.cleanup();
      }
   }

    /**
     * Drops the shared instance; the next getInstance builds a new one with no connection, so
     * setConnection must be called again before sending.
     */
    public static void clears() {
      instance = null;
   }

    public static void cinitclone() {
   }

    static {
      // Runs once when the class is initialized, registering it through Static.regClass and then
      // calling cinitclone.
      Static.regClass(30);
      cinitclone();
   }
}

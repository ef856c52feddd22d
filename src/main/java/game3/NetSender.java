/*
 * Builds and sends the client's outgoing server messages. Each method creates a Packet tagged with
 * a fixed signed-byte opcode, writes its fields in a set order through the packet's output, and
 * passes it to the shared Connection. One lazily created instance holds that Connection, so
 * setConnection must run before any send method, because every send path calls connection.send.
 * Many methods share an opcode and are told apart by a leading sub-type byte; opcode -98, for
 * example, covers trade, NPC and menu actions. Some sends also call Banner.loadMessage or
 * Client.onReadySent, or do nothing while TrainingScreen.inMatch is set.
 */
package game3;

import java.io.IOException;

public final class NetSender {
	/**
	 * Shared target for every send method, set only through setConnection; it stays null on a
	 * fresh instance until that call.
	 */
	Connection connection;
	/**
	 * Created on demand by getInstance and reset to null by clears.
	 */
	private static NetSender instance;

	static {
		// Runs once when the class is loaded, before any getInstance call; cinitclone has an empty
		// body, so regClass is the only call here with an effect.
		Static.regClass(30);
		cinitclone();
	}
	/**
	 * Swaps the connection that all later sends use, since callers reach this object through the
	 * single shared instance.
	 */
	public final void setConnection(Connection conn) {
		connection = conn;
	}

	/**
	 * The first call, and the first call after clears, builds a new instance with no connection;
	 * later calls return that same object.
	 */
	public static NetSender getInstance() {
		if (instance == null)
			instance = new NetSender();

		return instance;
	}

	/**
	 * Opcode -110 carries a 4-byte clan id followed by one role byte. Any exception, including one
	 * from send, is printed and the method returns, and the finally block still calls cleanup in
	 * both cases.
	 */
	public final void sendClanRole(int clanId, byte roleId) {
        new StringBuffer("REMOTE CLAN id = ").append(clanId).append(" role= ").append(roleId);
        Format.log();
		Packet p = null;
		try {
			p = new Packet((byte)-110);
			p.getOutput().writeInt(clanId);
			p.getOutput().writeByte(roleId);
			this.connection.send(p);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			p.cleanup();
		}
	}

	/**
	 * Uses the same try/finally pattern as sendClanRole, with opcode -105 and only the 4-byte clan
	 * id as the body.
	 */
	public final void sendClanMember(int clanId) {
        new StringBuffer("MEMBER CLAN ").append(clanId);
        Format.log();
		Packet p = null;
		try {
			p = new Packet((byte)-105);
			p.getOutput().writeInt(clanId);
			this.connection.send(p);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			p.cleanup();
		}
	}

	/**
	 * The id goes out through writeShort, so only its low 16 bits are sent; for example, 70000
	 * arrives as 4464.
	 */
	public final void sendRequestIcon(int iconId) {
		Packet p = null;
		try {
            new StringBuffer("REQUEST ICON ").append(iconId);
            Format.log();
			p = new Packet((byte)-41);
			p.getOutput().writeShort(iconId);
			this.connection.send(p);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			p.cleanup();
		}
	}

	/**
	 * Always writes exactly seven shorts, one per slot from 0 to 6. A filled slot writes its
	 * item's template id, and an empty slot writes -1, so {a with id 12, null, ...} begins 12, -1.
	 * The array needs at least seven entries, because a shorter one throws
	 * ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
	 */
	public final void sendEquipment(Item[] items) {
		Packet packet = new Packet((byte)-66);
		try {
			for(int i = 0; i < 7; ++i) {
				if(items[i] != null) {
					packet.getOutput().writeShort(items[i].template.id);
				} else {
					packet.getOutput().writeShort(-1);
				}
			}
			this.connection.send(packet);
			packet.cleanup();
		} catch(IOException e) {
		}
        Format.log();
	}

	/**
	 * The body is, in order: the user string, the password string, the device-info string, then
	 * the gender byte. If any write throws an IOException, the exception is swallowed and neither
	 * send nor cleanup runs.
	 */
	public final void sendLogin(String user, String pass, String deviceInfo, byte gender) {
        new StringBuffer("login user= ").append(user).append(" pass= ").append(pass);
        Format.log();
		Packet packet = new Packet((byte)1);
		try {
			packet.getOutput().writeUTF(user);
			packet.getOutput().writeUTF(pass);
			packet.getOutput().writeUTF(deviceInfo);
			packet.getOutput().writeByte(gender);
			this.connection.send(packet);
			packet.cleanup();
		} catch(IOException e) {
		}
        Format.log();
	}

	/**
	 * Opcode -58 carries the user string followed by the constant byte 1.
	 */
	public final void sendLogin2(String user) {
        new StringBuffer("Login 2 user= ").append(user);
        Format.log();
		Packet p = null;
		try {
			p = new Packet((byte)-58);
			p.getOutput().writeUTF(user);
			p.getOutput().writeByte(1);
			this.connection.send(p);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			p.cleanup();
		}
	}

	/**
	 * The body depends on actionType. A value of 1 adds the sub-type byte, 2 adds the message
	 * string, and any other value sends the action byte alone, so (2, x, "hi") sends 2 followed by
	 * "hi". Send and Banner.loadMessage run even if a write failed.
	 */
	public final void sendAction(byte actionType, byte subType, String message) {
        Format.log();
		Packet packet = new Packet((byte)-28);
		try {
			packet.getOutput().writeByte(actionType);
			if(actionType == 1) {
				packet.getOutput().writeByte(subType);
			}
			if(actionType == 2) {
				packet.getOutput().writeUTF(message);
			}
		} catch(IOException e) {
		}
		this.connection.send(packet);
		Banner.loadMessage();
		packet.cleanup();
	}

	/**
	 * The packet is the bare opcode -57, with no body bytes.
	 */
	public final void sendTopRequest(byte requestType) {
		Packet packet = new Packet((byte)-57);
		this.connection.send(packet);
		packet.cleanup();
        new StringBuffer("SendM TOP: -1");
        Format.log();
	}

	/**
	 * Two bytes and then a string. A failed write is swallowed, and send still runs with whatever
	 * fields were written before the failure.
	 */
	public final void sendTextCommand(byte commandType, byte subType, String text) {
		Packet packet = new Packet((byte)8);
		try {
			packet.getOutput().writeByte(commandType);
			packet.getOutput().writeByte(subType);
			packet.getOutput().writeUTF(text);
		} catch(IOException e) {
		}
		this.connection.send(packet);
		packet.cleanup();
	}

	/**
	 * Opcode 54 with a single string body, built the same way as sendMessage but with a different
	 * opcode.
	 */
	public final void sendText(String text) {
		Packet packet = new Packet((byte)54);
		try {
			packet.getOutput().writeUTF(text);
		} catch(IOException e) {
		}

		this.connection.send(packet);
		packet.cleanup();
	}

	/**
	 * The bare opcode 15 is sent and cleaned up before Client.onReadySent runs, so that hook only
	 * runs after send has returned.
	 */
	public final void sendReady() {
		Packet packet = new Packet((byte)15);
		this.connection.send(packet);
		packet.cleanup();
		Client.onReadySent();
        Format.log();
	}

	/**
	 * The flag is written as a single boolean value after opcode 16.
	 */
	public final void sendFlag(boolean isEnabled) {
		Packet packet = new Packet((byte)16);
		try {
			packet.getOutput().writeBoolean(isEnabled);
		} catch(IOException e) {
		}

		this.connection.send(packet);
		packet.cleanup();
	}

	/**
	 * The amount goes out as a full 4-byte int under opcode 19.
	 */
	public final void sendSetMoney(int xu) {
        new StringBuffer("set money ").append(xu);
        Format.log();
		Packet packet = new Packet((byte)19);
		try {
			packet.getOutput().writeInt(xu);
		} catch(IOException e) {
		}

		this.connection.send(packet);
		packet.cleanup();
	}

	/**
	 * Opcode 18 carries the other player's name as a single string.
	 */
	public final void sendNameQuery(String otherPlayer) {
		Packet packet = new Packet((byte)18);
		try {
			packet.getOutput().writeUTF(otherPlayer);
		} catch(IOException e) {
		}

		this.connection.send(packet);
		packet.cleanup();
	}

	/**
	 * Opcode 9 carries one string, the same layout as sendText under opcode 54.
	 */
	public final void sendMessage(String text) {
		Packet packet = new Packet((byte)9);
		try {
			packet.getOutput().writeUTF(text);
		} catch(IOException e) {
		}

		this.connection.send(packet);
		packet.cleanup();
	}

	/**
	 * Opcode 11 carries the player id as a 4-byte int.
	 */
	public final void sendKick(int playerId) {
		Packet packet = new Packet((byte)11);
		try {
			packet.getOutput().writeInt(playerId);
		} catch(IOException e) {
		}
		this.connection.send(packet);
		packet.cleanup();
        new StringBuffer("SendM Kick: ID").append(playerId);
        Format.log();
	}

	/**
	 * Opcode 28 carries the mode as a single byte.
	 */
	public final void sendMode(byte mode) {
		Packet packet = new Packet((byte)28);
		try {
			packet.getOutput().writeByte(mode);
		} catch(IOException e) {
		}

		this.connection.send(packet);
		packet.cleanup();
	}

	/**
	 * Opcode -71. Only IOException is caught here, so any other exception from the writes or from
	 * send propagates to the caller.
	 */
	public final void sendRegister(String username, String password, String captcha) {
        new StringBuffer("Request Register ").append(captcha).append(" ").append(password);
        Format.log();
		Packet packet = null;
		try {
			packet = new Packet((byte)-71);
			packet.getOutput().writeUTF(username);
			packet.getOutput().writeUTF(password);
			// A null captcha is written as an empty string, so writeUTF never receives null at
			// this step.
			packet.getOutput().writeUTF(captcha != null ? captcha : "");
			if(captcha != null && !captcha.equals("")) {
				packet.getOutput().writeUTF(captcha);
			} else {
				packet.getOutput().writeUTF("");
			}
			this.connection.send(packet);
			packet.cleanup();
			return;
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The 4-byte value follows only for query types 1 and 2; type 3, for example, sends just the
	 * type byte.
	 */
	public final void sendItemQuery(byte queryType, int value) {
        Format.log();
		Packet packet = new Packet((byte)29);
		try {
			packet.getOutput().writeByte(queryType);
			if(queryType == 1 || queryType == 2) {
				packet.getOutput().writeInt(value);
			}
		} catch(Exception e) {
		}
		this.connection.send(packet);
		packet.cleanup();
	}

	/**
	 * Opcode 5 carries a 4-byte id followed by a string.
	 */
	public final void sendIntText(int id, String text) {
		Packet packet = new Packet((byte)5);
		try {
			packet.getOutput().writeInt(id);
			packet.getOutput().writeUTF(text);
		} catch(IOException e) {
		}

		this.connection.send(packet);
		packet.cleanup();
	}

	/**
	 * Opcode 58 carries the provider as a single byte.
	 */
	public final void sendGuiProvider(byte provider) {
        new StringBuffer("gui provider= ").append(provider);
        Format.log();
		Packet packet = new Packet((byte)58);
		try {
			packet.getOutput().writeByte(provider);
		} catch(IOException e) {
		}

		this.connection.send(packet);
	}

	/**
	 * Opcode -62 carries two strings and then the card-type byte. A write failure is printed, and
	 * the packet is still passed to send afterwards.
	 */
	public final void sendTopUp(String accountInfo, String serialNumber, byte cardType) {
		Packet packet = new Packet((byte)-62);
		try {
			packet.getOutput().writeUTF(accountInfo);
			packet.getOutput().writeUTF(serialNumber);
			packet.getOutput().writeByte(cardType);
			System.out.println(cardType == 0 ? "Nap vang" : "Nap ngoc");
		} catch(IOException e) {
			e.printStackTrace();
		}
		this.connection.send(packet);
		packet.cleanup();
	}

	/**
	 * Bare opcode 83 with no body.
	 */
	public final void sendRefresh() {
        Format.log();
		Packet packet = new Packet((byte)83);
		this.connection.send(packet);
		packet.cleanup();
	}

	/**
	 * Bare opcode 20 with no body.
	 */
	public final void sendQuit() {
        Format.log();
		Packet packet = new Packet((byte)20);
		this.connection.send(packet);
		packet.cleanup();
	}

	/**
	 * Opcode 75 carries the map id as a single byte.
	 */
	public final void sendMapChange(byte mapId) {
		Packet packet = new Packet((byte)75);
		new StringBuffer("gui map ").append(mapId);
        Format.log();
		try {
			packet.getOutput().writeByte(mapId);
		} catch(IOException e) {
			e.printStackTrace();
		}
		this.connection.send(packet);
		packet.cleanup();
	}

	/**
	 * count is used both as the leading byte and as the loop bound, so xs and ys each need at
	 * least count entries. For example, count 2 with xs {10,20} and ys {5,6} writes 2, 10, 5, 20,
	 * 6. A negative count writes the byte and no pairs. An index error inside the loop is printed,
	 * and send then runs with the pairs written before it.
	 */
	public final void sendPositions(byte count, int[] xs, int[] ys) {
		Packet packet = new Packet((byte)79);
		try {
			packet.getOutput().writeByte(count);
			for(int i = 0; i < count; ++i) {
                new StringBuffer("x= ").append(xs[i]);
                Format.log();
				packet.getOutput().writeInt(xs[i]);
				packet.getOutput().writeInt(ys[i]);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		this.connection.send(packet);
		packet.cleanup();
	}

	/**
	 * Opcode 21 carries two shorts, x first and then y.
	 */
	public final void sendGuiMove(short x, short y) {
		Packet packet = new Packet((byte)21);
		try {
			packet.getOutput().writeShort(x);
			packet.getOutput().writeShort(y);
		} catch(Exception e) {
		}
		this.connection.send(packet);
		packet.cleanup();
        new StringBuffer("GUI MOVE: x=").append(x).append(" y=").append(y);
        Format.log();
	}

	/**
	 * The fixed part is the bullet type byte, then x, y and angle as shorts, then the item index
	 * byte.
	 */
	public final void sendFire(byte bulletType, short x, short y, short angle, byte itemIndex, byte extraData, byte count) {
		Packet packet = new Packet((byte)22);
		try {
			packet.getOutput().writeByte(bulletType);
			packet.getOutput().writeShort(x);
			packet.getOutput().writeShort(y);
			packet.getOutput().writeShort(angle);
			packet.getOutput().writeByte(itemIndex);
			// the second force value is only sent for bullet types that use it
			if(ItemCheck.usesSecondForce(bulletType)) {
				packet.getOutput().writeByte(extraData);
			}
			// count always comes last, so its offset moves by one byte depending on whether the
			// optional byte before it was written.
			packet.getOutput().writeByte(count);
		} catch(Exception e) {
		}

		this.connection.send(packet);
		packet.cleanup();
        new StringBuffer("SendWait_Fire bull: ").append(bulletType).append(" nShoot: ").append(count).append(" force2= ").append(extraData).append(" X= ").append(x)
             .append(" Y= ").append(y).append(" angle= ").append(angle);
        Format.log();
	}

	/**
	 * Does nothing while TrainingScreen.inMatch is true; otherwise it sends the bare opcode 23.
	 */
	public final void sendStart() {
		if(!TrainingScreen.inMatch) {
            Format.log();
			Packet packet = new Packet((byte)23);
			this.connection.send(packet);
			packet.cleanup();
		}
	}

	/**
	 * Two guards apply: no packet is sent during a match or while Actor.usingItem is set. In every
	 * other case, two shorts go out under opcode 53.
	 */
	public final void sendPosition(short x, short y) {
		if(TrainingScreen.inMatch) {
			return;
		}
		if(Actor.usingItem) {
			return;
		}
		else {
			Packet packet = new Packet((byte)53);
			try {
				packet.getOutput().writeShort(x);
				packet.getOutput().writeShort(y);
			} catch(Exception e) {
				e.printStackTrace();
			}
			this.connection.send(packet);
			packet.cleanup();
		}
	}

	public final void sendToggle(boolean enabled, int value) {
		Packet packet = new Packet((byte)78);
		try {
			packet.getOutput().writeBoolean(true);
			packet.getOutput().writeInt(-1);
		} catch(Exception e) {
		}
		this.connection.send(packet);
		packet.cleanup();
	}

	/**
	 * Returns without sending during a match; otherwise it sends the bare opcode 49.
	 */
	public final void sendConfirm() {
		if(TrainingScreen.inMatch) {
			return;
		}
		Packet packet = new Packet((byte)49);
		this.connection.send(packet);
		packet.cleanup();
        Format.log();
	}

	/**
	 * Opcode 26 with one byte. sendUseBagItem and sendUseBodyItem reuse this opcode but add a
	 * second byte of 1 or 0.
	 */
	public final void sendUseItem(byte id) {
		Packet packet = new Packet((byte)26);
		try {
			packet.getOutput().writeByte(id);
		} catch(Exception e) {
		}

		this.connection.send(packet);
		packet.cleanup();
        new StringBuffer("SendM UseITEM ").append(id);
        Format.log();
	}

	/**
	 * Bare opcode 71 with no body.
	 */
	public final void sendCancel() {
		Packet packet = new Packet((byte)71);
		this.connection.send(packet);
		packet.cleanup();
	}

	/**
	 * Bare opcode -4 with no body.
	 */
	public final void sendClose() {
		Packet packet = new Packet((byte)-4);
		this.connection.send(packet);
		packet.cleanup();
	}

	/**
	 * writeByte keeps only the low 8 bits of the int, so slot 300 is sent as 44.
	 */
	public final void sendSlot(int slot) {
		Packet packet = new Packet((byte)56);
		try {
			packet.getOutput().writeByte(slot);
		} catch(Exception e) {
		}

		this.connection.send(packet);
	}

	/**
	 * Opcode 81 carries two strings, first and then second.
	 */
	public final void sendPair(String first, String second) {
		Packet packet = new Packet((byte)81);
		try {
			packet.getOutput().writeUTF(first);
			packet.getOutput().writeUTF(second);
		} catch(Exception e) {
		}

		this.connection.send(packet);
	}

	/**
	 * The body is a shop-type byte, an item id short and a quantity byte, after which
	 * Banner.loadMessage is called.
	 */
	public final void sendBuyItem(byte shopType, short itemId, byte quantity) {
        new StringBuffer("Buy Item id").append(itemId);
        Format.log();
		Packet packet = new Packet((byte)72);
		try {
			packet.getOutput().writeByte(shopType);
			packet.getOutput().writeShort(itemId);
			packet.getOutput().writeByte(quantity);
		} catch(Exception e) {
		}
		this.connection.send(packet);
		Banner.loadMessage();
	}

	public final void sendClearInit(byte type, String text) {
		String emptyText = "";
		Packet packet = new Packet((byte)85);
		try {
			packet.getOutput().writeByte(5);
			packet.getOutput().writeUTF(emptyText);
		} catch(Exception e) {
			e.printStackTrace();
		}
		this.connection.send(packet);
	}

	/**
	 * A null name is replaced with an empty string before writing, so writeUTF always gets a
	 * string.
	 */
	public final void sendNickname(String name) {
		if(name == null) {
			name = "";
		}
		Packet packet = new Packet((byte)-61);
		try {
			packet.getOutput().writeUTF(name);
		} catch(Exception e) {
			e.printStackTrace();
		}
		this.connection.send(packet);
	}

	/**
	 * Opcode -46 with a leading 1 followed by the index; sendDeselect uses the same opcode with a
	 * single 0 byte.
	 */
	public final void sendSelect(byte index) {
		Packet packet = new Packet((byte)-46);
		try {
			packet.getOutput().writeByte(1);
			packet.getOutput().writeByte(index);
		} catch(Exception e) {
			e.printStackTrace();
		}
		this.connection.send(packet);
	}

	/**
	 * Bare opcode 103 with no body.
	 */
	public final void sendDetails() {
        Format.log();
		Packet packet = new Packet((byte)103);
		this.connection.send(packet);
	}

	/**
	 * Bare opcode -33 with no body.
	 */
	public final void sendOpen() {
        Format.log();
		Packet packet = new Packet((byte)-33);
		this.connection.send(packet);
	}

	public final void sendDeselect() {
		Packet packet = new Packet((byte)-46);
		try {
			packet.getOutput().writeByte(0);
		} catch(Exception e) {
			e.printStackTrace();
		}
		this.connection.send(packet);
		Banner.loadMessage();
	}

	/**
	 * The body is the platform id byte, then the zoom level byte, then a fixed version string,
	 * written in that order.
	 */
	public final void sendVersion() {
		Packet packet = new Packet((byte)114);
		try {
			packet.getOutput().writeByte(Client.platformId);
			packet.getOutput().writeByte(Graphics.zoomLevel);
			packet.getOutput().writeUTF("3.7.1");
            new StringBuffer("gui version 3.7.1 ,zoomlevel=").append(Graphics.zoomLevel);
            Format.log();
		} catch(Exception e) {
			e.printStackTrace();
		}
		this.connection.send(packet);
	}

	/**
	 * Bare opcode -117 with no body.
	 */
	public final void sendBack() {
        Format.log();
		Packet packet = new Packet((byte)-117);
		this.connection.send(packet);
	}

	/**
	 * Opcode 126 carries the icon id as a short.
	 */
	public final void sendMaterialIcon(short iconId) {
        new StringBuffer("get material icon ").append(iconId);
        Format.log();
		Packet packet = new Packet((byte)126);
		try {
			packet.getOutput().writeShort(iconId);
		} catch(Exception e) {
			e.printStackTrace();
		}
		this.connection.send(packet);
	}

	public final void sendTriple(byte kind, byte first, byte second) {
		Packet packet = new Packet((byte)-12);
		try {
			packet.getOutput().writeByte(1);
			packet.getOutput().writeByte(first);
			packet.getOutput().writeByte(second);
		} catch(Exception e) {
			e.printStackTrace();
		}
		this.connection.send(packet);
	}

	public final void sendListRequest(byte kind, int page) {
        new StringBuffer("request list : page= -1");
        Format.log();
		Packet packet = new Packet((byte)-14);
		try {
			packet.getOutput().writeByte(-1);
			packet.getOutput().writeByte(-1);
		} catch(IOException e) {
		}
		this.connection.send(packet);
		packet.cleanup();
	}
	/**
	 * Opcode -112 with a short id, using the same print-and-return try/finally pattern as the clan
	 * sends.
	 */
	public final void sendGetBull(short bullID) {
		Packet packet = null;
        Format.log();
		try {
			packet = new Packet((byte)-112);
			packet.getOutput().writeShort(bullID);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Bare opcode -31; the next three methods follow the same pattern with opcodes -60, -32 and
	 * -37.
	 */
	public final void sendClanLeave() {
        Format.log();
		Packet packet = new Packet((byte)-31);
		this.connection.send(packet);
		packet.cleanup();
	}

	public final void sendDismiss() {
        Format.log();
		Packet packet = new Packet((byte)-60);
		this.connection.send(packet);
		packet.cleanup();
	}

	public final void sendFinish() {
        Format.log();
		Packet packet = new Packet((byte)-32);
		this.connection.send(packet);
		packet.cleanup();
	}

	public final void sendCancelAll() {
        Format.log();
		Packet packet = new Packet((byte)-37);
		this.connection.send(packet);
		packet.cleanup();
	}
	/**
	 * Opcode -44 carries a level byte and then an item byte.
	 */
	public final void sendBytePair(byte level, byte itemId) {
        new StringBuffer("get +").append(level).append(" id= ").append(itemId);
        Format.log();
		Packet packet = null;
		try {
			packet = new Packet((byte)-44);
			packet.getOutput().writeByte(level);
			packet.getOutput().writeByte(itemId);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Opcode -40 carries a single short id.
	 */
	public final void sendGetBullId(short bullId) {
        new StringBuffer("GET BULL ID ").append(bullId);
        Format.log();
		Packet packet = null;
		try {
			packet = new Packet((byte)-40);
			packet.getOutput().writeShort(bullId);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Bare opcode -67, sent inside try/finally so that cleanup runs even if send throws.
	 */
	public final void sendReset() {
        Format.log();
		Packet packet = null;
		try {
			packet = new Packet((byte)-67);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Bare opcode -38 with no body.
	 */
	public final void sendSkip() {
        Format.log();
		Packet packet = new Packet((byte)-38);
		this.connection.send(packet);
		packet.cleanup();
	}

	/**
	 * The name string comes first, then six shorts in this fixed order: head, leg, body, wing,
	 * weapon, backpack.
	 */
	public final void sendCharacter(String name, short head, short leg, short body, short wing, short weapon, short backpack) {
        Format.log();
		Packet packet = new Packet((byte)-99);
		try {
			packet.getOutput().writeUTF(name);
			packet.getOutput().writeShort(head);
			packet.getOutput().writeShort(leg);
			packet.getOutput().writeShort(body);
			packet.getOutput().writeShort(wing);
			packet.getOutput().writeShort(weapon);
			packet.getOutput().writeShort(backpack);
			new StringBuffer("name= ").append(name).append(" head").append(head).append(" leg ").append(leg).append(" body")
					.append(body).append(" wing").append(wing).append("weapon ").append(weapon).append(" balo ").append(backpack);
            Format.log();
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Banner.loadMessage sits inside the try after send, so it runs only if the writes and the
	 * send all succeeded.
	 */
	public final void sendTabPage(byte tab, byte page) {
        new StringBuffer("request tab ").append(tab).append(" page= ").append(page);
        Format.log();
		Packet packet = new Packet((byte)-43);
		try {
			packet.getOutput().writeByte(tab);
			packet.getOutput().writeByte(page);
			this.connection.send(packet);
			Banner.loadMessage();
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * One byte under opcode -48, followed by Banner.loadMessage.
	 */
	public final void sendBanItem(byte itemType) {
        new StringBuffer(">> ban item tai vi tri ").append(itemType);
        Format.log();
		Packet packet = new Packet((byte)-48);
		try {
			packet.getOutput().writeByte(itemType);
		} catch(IOException e) {
		}
		this.connection.send(packet);
		Banner.loadMessage();
		packet.cleanup();
	}

	/**
	 * Shares opcode 26 with sendUseItem; the second byte 1 separates this call from
	 * sendUseBodyItem, which writes 0.
	 */
	public final void sendUseBagItem(byte itemType) {
        new StringBuffer(">> su dung item trong BAG tai vi tri ").append(itemType);
        Format.log();
		Packet packet = new Packet((byte)26);
		try {
			packet.getOutput().writeByte(itemType);
			packet.getOutput().writeByte(1);
		} catch(IOException e) {
		}
		this.connection.send(packet);
		Banner.loadMessage();
		packet.cleanup();
	}

	/**
	 * Same layout as sendUseBagItem, with 0 as the second byte.
	 */
	public final void sendUseBodyItem(byte itemType) {
        new StringBuffer(">> su dung item trong BODY tai vi tri ").append(itemType);
        Format.log();
		Packet packet = new Packet((byte)26);
		try {
			packet.getOutput().writeByte(itemType);
			packet.getOutput().writeByte(0);
		} catch(IOException e) {
		}
		this.connection.send(packet);
		Banner.loadMessage();
		packet.cleanup();
	}

	/**
	 * first is always written. For example, (3, -1, 7, 2) writes the bytes 3, 7, 2.
	 */
	public final void sendMultiSlot(int first, int second, int third, int fourth) {
		Packet packet = new Packet((byte)-65);
		try {
			packet.getOutput().writeByte(first);
			// -1 marks a value that is left out of the packet
			if(second != -1) {
				packet.getOutput().writeByte(second);
			}
			if(third != -1) {
				packet.getOutput().writeByte(third);
			}
			if(fourth != -1) {
				packet.getOutput().writeByte(fourth);
			}
		} catch(IOException e) {
		}
		this.connection.send(packet);
		Banner.loadMessage();
		packet.cleanup();
	}

	/**
	 * Writes the list size as one byte, then four fields per hole. A size above 127 wraps in that
	 * byte, so 200 is sent as -56. Every element must be a Hole, because any other type throws
	 * ClassCastException, which the IOException handler does not catch.
	 */
	public final void sendHoles(MenuList menuList) {
		Packet packet = new Packet((byte)-92);
		try {
			new StringBuffer("so lo duc ").append(menuList.size());
            Format.log();
			packet.getOutput().writeByte(menuList.size());
			for(int i = 0; i < menuList.size(); ++i) {
				Hole hole = (Hole) menuList.elementAt(i);
				packet.getOutput().writeShort(hole.id);
				packet.getOutput().writeShort(hole.x);
				packet.getOutput().writeShort(hole.y);
				packet.getOutput().writeByte(hole.type);
                new StringBuffer("da gui hole map ").append(hole.id).append(" x= ").append(hole.x).append(" y= ")
                        .append(hole.y).append(" type= ").append(hole.type);
                Format.log();
			}
		} catch(IOException e) {
		}
		this.connection.send(packet);
		packet.cleanup();
	}

	/**
	 * Type 0 adds the text string, type 2 adds the 4-byte value, and any other type sends just the
	 * type byte.
	 */
	public final void sendClanMessage(int type, String text, int value) {
		Packet packet = null;
		try {
			new StringBuffer("CLAN MESSAGE type= ").append(type);
            Format.log();
			packet = new Packet((byte)-106);
			packet.getOutput().writeByte(type);
			if(type == 0) {
				packet.getOutput().writeUTF(text);
			}
			if(type == 2) {
				packet.getOutput().writeInt(value);
			}
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Bare opcode -109, with cleanup in finally.
	 */
	public final void sendClanQuit() {
        Format.log();
		Packet packet = null;
		try {
			packet = new Packet((byte)-109);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Actions 2 and 4 write the clan id as a short followed by the slogan string; any other action
	 * writes only the option byte after the action.
	 */
	public final void sendClanAction(byte action, short clanId, String slogan, byte option) {
        new StringBuffer("get clan + ").append(clanId).append(" action= ").append(action);
        Format.log();
		Packet packet = null;
		try {
			packet = new Packet((byte)-103);
			packet.getOutput().writeByte(action);
			if(action == 2 || action == 4) {
				packet.getOutput().writeShort(clanId);
				packet.getOutput().writeUTF(slogan);
				new StringBuffer("SEND SLOGAN= ").append(slogan);
                Format.log();
			} else {
				packet.getOutput().writeByte(option);
			}
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Opcode -113 carries the keyword string.
	 */
	public final void sendSearchClan(String keyword) {
        new StringBuffer("send SEARCH CLAN ").append(keyword);
        Format.log();
		Packet packet = null;
		try {
			packet = new Packet((byte)-113);
			packet.getOutput().writeUTF(keyword);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Opcode -104 carries a 4-byte clan id and then a type byte.
	 */
	public final void sendJoinClan(int clanId, byte clanType) {
        new StringBuffer("JOIN CLAN ").append(clanId).append(" // ").append(clanType);
        Format.log();
		Packet packet = null;
		try {
			packet = new Packet((byte)-104);
			packet.getOutput().writeInt(clanId);
			packet.getOutput().writeByte(clanType);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Type 0 adds the int -1. Types 1 and 2 add the clan id and the target player id as ints. Any
	 * other type sends the type byte alone.
	 */
	public final void sendClanInvite(byte inviteType, int inviterId, int clanId, int targetPlayerId) {
        new StringBuffer("invite action = ").append(inviteType).append("layerid= -1").append(" clanID= ").append(clanId)
                .append(" code= ").append(targetPlayerId);
        Format.log();
		Packet packet = null;
		try {
			packet = new Packet((byte)-111);
			packet.getOutput().writeByte(inviteType);
			if(inviteType == 0) {
				packet.getOutput().writeInt(-1);
			}
			if(inviteType == 1 || inviteType == 2) {
				packet.getOutput().writeInt(clanId);
				packet.getOutput().writeInt(targetPlayerId);
			}
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Bare opcode 2, sent through the same try/finally pattern.
	 */
	public final void sendConnect() {
        Format.log();
		Packet packet = null;
		try {
			packet = new Packet((byte)2);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Opcode -118 carries the page as one byte.
	 */
	public final void sendClanShopPage(byte page) {
        new StringBuffer("shop clan page ").append(page);
        Format.log();
		Packet packet = null;
		try {
			packet = new Packet((byte)-118);
			packet.getOutput().writeByte(page);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	public final void sendClanMenu() {
		Packet packet = new Packet((byte)-119);
		this.connection.send(packet);
	}
	/**
	 * Opcode -91 carries two bytes in argument order.
	 */
	public final void sendBytePair2(byte first, byte second) {
		Packet packet = null;
		try {
			packet = new Packet((byte)-91);
			packet.getOutput().writeByte(first);
			packet.getOutput().writeByte(second);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Opcode 88 with sub-byte 0 and nothing else; sendSetTurn uses the same opcode with sub-byte 1
	 * followed by a byte.
	 */
	public final void sendResetTurn() {
		Packet packet = null;
		try {
			packet = new Packet((byte)88);
			packet.getOutput().writeByte(0);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	public final void sendSetTurn(byte playerTurn) {
		Packet packet = null;
		try {
			packet = new Packet((byte)88);
			packet.getOutput().writeByte(1);
			packet.getOutput().writeByte(playerTurn);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Opcode -98 methods begin with a sub-byte that picks the body. 0 has no more bytes, 2 adds
	 * two shorts, 3 a string, 4 a byte, 5 and 7 nothing, 8 a byte, 9 an action, 11 a short, 12 one
	 * or three bytes, 14 a second selector byte, and 16 nothing.
	 */
	public final void sendTradeReset() {
		Packet packet = null;
		try {
			packet = new Packet((byte)-98);
			packet.getOutput().writeByte(0);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Both ints are written as shorts, so only their low 16 bits are sent.
	 */
	public final void sendTradeItem(int itemIndex, int quantity) {
		Packet packet = null;
		try {
			packet = new Packet((byte)-98);
			packet.getOutput().writeByte(2);
			packet.getOutput().writeShort(itemIndex);
			packet.getOutput().writeShort(quantity);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Sub-byte 3 is followed by the name string.
	 */
	public final void sendTradeName(String name) {
		Packet packet = null;
		try {
			packet = new Packet((byte)-98);
			packet.getOutput().writeByte(3);
			packet.getOutput().writeUTF(name);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Sub-byte 4 is followed by one lock-state byte.
	 */
	public final void sendTradeLock(byte lockState) {
		Packet packet = null;
		try {
			packet = new Packet((byte)-98);
			packet.getOutput().writeByte(4);
			packet.getOutput().writeByte(lockState);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Sub-byte 5 with no further bytes.
	 */
	public final void sendTradeAccept() {
		Packet packet = null;
		try {
			packet = new Packet((byte)-98);
			packet.getOutput().writeByte(5);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * After sub-byte 9 and the action byte, actions 0 and 1 add a 4-byte player id, action 2 adds
	 * an index byte and a 4-byte count, and action 4 adds only the index byte. Any other action
	 * stops after the action byte.
	 */
	public final void sendTrade(byte action, int playerId, byte index, int num) {
        new StringBuffer("giao dich action = ").append(action);
        Format.log();
		Packet packet = null;
		try {
			packet = new Packet((byte)-98);
			packet.getOutput().writeByte(9);
			packet.getOutput().writeByte(action);
			if(action == 0 || action == 1) {
				packet.getOutput().writeInt(playerId);
			}
			if(action == 2) {
                new StringBuffer("gui len indxe =").append(index).append(" num= ").append(num);
                Format.log();
				packet.getOutput().writeByte(index);
				packet.getOutput().writeInt(num);
			}
			if(action == 4) {
				packet.getOutput().writeByte(index);
			}
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Sub-byte 7 with no further bytes.
	 */
	public final void sendTradeConfirm() {
		Packet packet = null;
		try {
			packet = new Packet((byte)-98);
			packet.getOutput().writeByte(7);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Sub-byte 8; the int slot keeps only its low 8 bits when written.
	 */
	public final void sendTradeRemove(int itemSlot) {
		Packet packet = null;
		try {
			packet = new Packet((byte)-98);
			packet.getOutput().writeByte(8);
			packet.getOutput().writeByte(itemSlot);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Sub-byte 11; the npc id is written as a short, so values above 32767 wrap.
	 */
	public final void sendNpcTalk(int npcId) {
        new StringBuffer("npc id").append(npcId);
        Format.log();
		Packet packet = null;
		try {
			packet = new Packet((byte)-98);
			packet.getOutput().writeByte(11);
			packet.getOutput().writeShort(npcId);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Sub-byte 12 followed by three bytes; sendMenuConfirm sends the same sub-byte with only one
	 * byte after it.
	 */
	public final void sendMenuChoice(int category, int menuId, int option) {
        System.out.println(new StringBuffer("menuid: ").append(menuId).toString());
		Packet packet = null;
		try {
			packet = new Packet((byte)-98);
			packet.getOutput().writeByte(12);
			packet.getOutput().writeByte(category);
			packet.getOutput().writeByte(menuId);
			packet.getOutput().writeByte(option);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Sub-byte 12 followed by the single step byte.
	 */
	public final void sendMenuConfirm(byte menuStep) {
        new StringBuffer("confirme menu=").append(menuStep);
        Format.log();
		Packet packet = null;
		try {
			packet = new Packet((byte)-98);
			packet.getOutput().writeByte(12);
			packet.getOutput().writeByte(menuStep);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Sub-byte 14 is followed by a selector. 0 is written here, 1 or 2 comes from sendTradeOption,
	 * 3 from sendTradeReady, and 4 or 5 from sendTradeMode.
	 */
	public final void sendTradeCancelAll() {
		Packet packet = null;
		try {
			packet = new Packet((byte)-98);
			packet.getOutput().writeByte(14);
			packet.getOutput().writeByte(0);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * accept chooses the selector, so false sends 14, 2 and then the slot byte.
	 */
	public final void sendTradeOption(boolean accept, byte slot) {
		Packet packet = null;
		try {
			packet = new Packet((byte)-98);
			packet.getOutput().writeByte(14);
			packet.getOutput().writeByte(accept ? 1 : 2);
			packet.getOutput().writeByte(slot);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Sub-byte 14 with selector 3 and nothing after it.
	 */
	public final void sendTradeReady() {
		Packet packet = null;
		try {
			packet = new Packet((byte)-98);
			packet.getOutput().writeByte(14);
			packet.getOutput().writeByte(3);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Same layout as sendTradeOption, but the selector is 4 for accept and 5 otherwise.
	 */
	public final void sendTradeMode(boolean accept, byte slot) {
		Packet packet = null;
		try {
			packet = new Packet((byte)-98);
			packet.getOutput().writeByte(14);
			packet.getOutput().writeByte(accept ? 4 : 5);
			packet.getOutput().writeByte(slot);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}
	/**
	 * Opcode -126 carries the player id as a 4-byte int.
	 */
	public final void sendLookup(int pID) {
		Packet packet = null;
		try {
			packet = new Packet((byte)-126);
			packet.getOutput().writeInt(pID);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Sub-byte 16 with no further bytes.
	 */
	public final void sendTradeClose() {
		Packet packet = null;
		try {
			packet = new Packet((byte)-98);
			packet.getOutput().writeByte(16);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Opcode 43 carries nine strings in the fixed parameter order, from username through address.
	 */
	public final void sendRegisterFull(String username, String password, String email, String phone, String birthDate, String idCard,
			String province, String ward, String address) {
		Packet packet = null;
		try {
			packet = new Packet((byte)43);
			packet.getOutput().writeUTF(username);
			packet.getOutput().writeUTF(password);
			packet.getOutput().writeUTF(email);
			packet.getOutput().writeUTF(phone);
			packet.getOutput().writeUTF(birthDate);
			packet.getOutput().writeUTF(idCard);
			packet.getOutput().writeUTF(province);
			packet.getOutput().writeUTF(ward);
			packet.getOutput().writeUTF(address);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Bare opcode 119, with cleanup in finally.
	 */
	public final void sendDisconnect() {
		Packet packet = null;
		try {
			packet = new Packet((byte)119);
			this.connection.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.cleanup();
		}
	}

	/**
	 * Empty; it is called only from the static initializer.
	 */
	public static void cinitclone() {
	}

	/**
	 * Clearing the field makes the next getInstance build a new object whose connection stays null
	 * until setConnection is called again.
	 */
	public static void clears() {
		instance = null;
	}
}

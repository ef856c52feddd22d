/*
 * Builds client-to-server packets and sends them through one shared Connection. A single lazily
 * created instance holds that connection, and setConnection must run before any send method,
 * because each send dereferences it. Each sending method that gets past its guards builds one
 * Packet from a signed opcode byte, writes its arguments through writer() in a fixed order, and
 * passes the packet to connection.send; many then call cleanup. Several opcodes begin with a
 * sub-command byte that decides the layout of the rest, so one opcode can carry several request
 * shapes. Some methods also notify GameState or Client after sending, and a few return early when
 * GameState2.sendingDisabled or Character.positionLocked is set.
 */
package game4;

import java.io.IOException;

/**
 * Holds no state of its own beyond the connection, so the one instance from getInstance can be
 * used from anywhere in the client.
 */
public final class PacketSender {
	/**
	 * Null until setConnection runs; any send that reaches this.connection.send before then throws
	 * NullPointerException.
	 */
	Connection connection;
	/**
	 * Created on demand by getInstance and set back to null by clears.
	 */
	private static PacketSender instance;

	static {
		// Runs once when the class is first loaded, before getInstance can return.
		Static.regClass(30);
		// cinitclone has an empty body, so this call has no effect.
		cinitclone();
	}

	/**
	 * Replaces the connection used by every later send; no check is made, and packets already sent
	 * are not affected.
	 */
	public final void setConnection(Connection connection)
	{
		this.connection = connection;
	}

	/**
	 * Creates the instance on the first call and then returns the same one until clears sets it
	 * back to null, after which a new instance is built with no connection.
	 */
	public static PacketSender getInstance()
	{
		if (instance == null) {
			instance = new PacketSender();
		}

		return instance;
	}

	/**
	 * Payload is the clan id as an int followed by the role byte. Any exception from writing or
	 * sending is printed and swallowed, so the caller cannot tell whether the packet left.
	 */
	public final void sendClanRoleChange(final int clanId, final byte role){
		new StringBuffer("REMOTE CLAN id = ").append(clanId).append(" role= ").append(role);
		Diagnostics.log();
		Packet temp = null;
		try
		{
			(temp = new Packet((byte)-110)).writer().writeInt(clanId);
			temp.writer().writeByte(role);
			this.connection.send(temp);

		}
		catch(Exception e) { e.printStackTrace(); }
		finally
		{
			// Runs after the send or after a caught exception, so the packet is released on both
			// paths.
			temp.cleanup();
		}
	}

	/**
	 * Payload is the clan id as one int; the error handling and cleanup follow the same pattern as
	 * sendClanRoleChange.
	 */
	public final void requestClanMember(int clanId)
	{
		new StringBuffer("MEMBER CLAN ").append(clanId);
		Diagnostics.log();
		Packet temp = null;
		try
		{
			(temp = new Packet((byte)-105)).writer().writeInt(clanId);
			this.connection.send(temp);

		}
		catch(Exception e) { e.printStackTrace(); }
		finally
		{
			temp.cleanup();
		}
	}

	/**
	 * The int id is passed to writeShort, so the receiver reads it as a short field.
	 */
	public final void requestIcon(final int iconID) {
		Packet packet = null;
		try {
			new StringBuffer("REQUEST ICON ").append(iconID);
			Diagnostics.log();
			packet = new Packet((byte)-41);
			packet.writer().writeShort(iconID);
			this.connection.send(packet);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			packet.cleanup();
		}
	}

	/**
	 * Always sends exactly seven short fields, one per slot of cards, so the array must hold at
	 * least seven elements. For cards = {a, null, b, null, null, null, null} the payload is
	 * a.info.id, -1, b.info.id and four more -1 values.
	 */
	public final void sendEquipment(final Card[] cards) {
		Packet packet = new Packet((byte)(-66));
		try {
			// Only IOException is caught here, so a shorter array throws
			// ArrayIndexOutOfBoundsException out of the method before anything is sent.
			for (int i = 0; i < 7; ++i) {
				if (cards[i] != null) {
					packet.writer().writeShort(cards[i].info.id);
				}
				else {
					// -1 stands for an empty slot, so the slot count never changes the packet
					// length.
					packet.writer().writeShort(-1);
				}
			}
			this.connection.send(packet);
			packet.cleanup();
		}
		catch (IOException ex) {}

		Diagnostics.log();
	}

	/**
	 * Field order is user, pass, clientInfo as three UTF strings, then the login type byte; the
	 * receiver must read them in the same order.
	 */
	public final void sendLogin(final String user, final String pass, final String clientInfo, final byte loginType) {
		new StringBuffer("login user= ").append(user).append(" pass= ").append(pass);
		Diagnostics.log();
		final Packet temp = new Packet((byte)1);
		try {
			temp.writer().writeUTF(user);
			temp.writer().writeUTF(pass);
			temp.writer().writeUTF(clientInfo);
			temp.writer().writeByte(loginType);
			this.connection.send(temp);
			temp.cleanup();
		}
		catch (IOException ex) {}
		Diagnostics.log();
	}

	/**
	 * Payload is the user name followed by the constant byte 1.
	 */
	public final void sendLogin2(final String user) {
		new StringBuffer("Login 2 user= ").append(user);
		Diagnostics.log();
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-58))).writer().writeUTF(user);
			temp.writer().writeByte(1);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * The type byte decides the rest: type 1 adds the value byte, type 2 adds text, and any other
	 * type sends the type byte alone. For example, sendOption(1, 5, null) writes 1 and 5, while
	 * sendOption(2, 0, "abc") writes 2 and "abc".
	 */
	public final void sendOption(final byte type, final byte value, final String text) {
		Diagnostics.log();
		final Packet temp = new Packet((byte)(-28));
		try {
			temp.writer().writeByte(type);
			if (type == 1) {
				temp.writer().writeByte(value);
			}
			if (type == 2) {
				temp.writer().writeUTF(text);
			}
		}
		catch (IOException ex) {}
		// The send sits after the try block, so it runs even when a write throws IOException.
		this.connection.send(temp);
		// Called after the send, so GameState records the request only once it has been handed to
		// the connection.
		GameState.onRequestSent();
		temp.cleanup();
	}

	/**
	 * Sends opcode -57 with an empty payload.
	 */
	public final void sendTopRequest(final byte b) {
		final Packet temp = new Packet((byte)(-57));
		this.connection.send(temp);
		temp.cleanup();
		new StringBuffer("SendM TOP: ").append(-1);
		Diagnostics.log();
	}

	/**
	 * All three fields are always written, whatever the type, in the order type, value, text.
	 */
	public final void sendCommand(final byte type, final byte value, final String text) {
		final Packet temp = new Packet((byte)8);
		try {
			temp.writer().writeByte(type);
			temp.writer().writeByte(value);
			temp.writer().writeUTF(text);
		}
		catch (IOException ex) {}
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Payload is a single UTF string.
	 */
	public final void sendText(final String text) {
		final Packet temp = new Packet((byte)54);
		try {
			temp.writer().writeUTF(text);
		}
		catch (IOException ex) {}
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Sends an empty payload and then calls Client.onRefreshRequested, so the client side is told
	 * only after the packet has been passed to the connection.
	 */
	public final void sendRefresh() {
		final Packet temp = new Packet((byte)15);
		this.connection.send(temp);
		temp.cleanup();
		Client.onRefreshRequested();
		Diagnostics.log();
	}

	/**
	 * Payload is one boolean.
	 */
	public final void sendFlag(final boolean flag) {
		final Packet temp = new Packet((byte)16);
		try {
			temp.writer().writeBoolean(flag);
		}
		catch (IOException ex) {}
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Only sends the amount to the server as an int; no local money value is changed here.
	 */
	public final void setMoney(final int money) {
		new StringBuffer("set money ").append(money);
		Diagnostics.log();
		final Packet temp = new Packet((byte)19);
		try {
			temp.writer().writeInt(money);
		}
		catch (IOException ex) {}
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Payload is a single UTF string under opcode 18.
	 */
	public final void sendTextOption(final String text) {
		final Packet temp = new Packet((byte)18);
		try {
			temp.writer().writeUTF(text);
		}
		catch (IOException ex) {}
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Payload is a single UTF string under opcode 9.
	 */
	public final void sendMessage(final String message) {
		final Packet temp = new Packet((byte)9);
		try {
			temp.writer().writeUTF(message);
		}
		catch (IOException ex) {}
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Payload is the id as one int.
	 */
	public final void sendKick(final int id) {
		final Packet temp = new Packet((byte)11);
		try {
			temp.writer().writeInt(id);
		}
		catch (IOException ex) {}
		this.connection.send(temp);
		temp.cleanup();
		new StringBuffer("SendM Kick: ID").append(id);
		Diagnostics.log();
	}

	/**
	 * Payload is the index as one byte.
	 */
	public final void sendSelection(final byte index) {
		final Packet temp = new Packet((byte)28);
		try {
			temp.writer().writeByte(index);
		}
		catch (IOException ex) {}
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Four UTF fields are written in the order user, pass, then two fields that are both derived
	 * from info.
	 */
	public final void sendRegister(final String user, final String pass, final String info) {
		new StringBuffer("Request Register ").append(info).append(" ").append(pass);
		Diagnostics.log();
		try {
			final Packet temp;
			(temp = new Packet((byte)(-71))).writer().writeUTF(user);
			temp.writer().writeUTF(pass);
			// A null info becomes an empty string, so writeUTF never receives null here.
			temp.writer().writeUTF(info == null ? "" : info);
			// This branch gives the same result as the line above: "x" writes "x" again, while
			// null or "" writes "" again.
			if (info != null && !info.equals("")) {
				temp.writer().writeUTF(info);
			}
			else {
				temp.writer().writeUTF("");
			}
			this.connection.send(temp);
			temp.cleanup();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Actions 1 and 2 append the id as an int, and any other action sends the action byte alone.
	 * Exceptions are swallowed, and the send still runs after the try.
	 */
	public final void sendToggle(final byte action, final int id) {
		Diagnostics.log();
		final Packet temp = new Packet((byte)29);
		try {
			temp.writer().writeByte(action);
			if(action == 1 || action == 2){
				temp.writer().writeInt(id);
			}
		}
		catch (Exception ex) {
		}
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Payload is the id as an int followed by the text.
	 */
	public final void sendIdText(final int id, final String text) {
		final Packet temp = new Packet((byte)5);
		try {
			temp.writer().writeInt(id);
			temp.writer().writeUTF(text);
		}
		catch (IOException ex) {}
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Payload is the one byte b under opcode 58.
	 */
	public final void sendGuiProvider(final byte b) {
		new StringBuffer("gui provider= ").append(b);
		Diagnostics.log();
		final Packet temp = new Packet((byte)58);
		try {
			temp.writer().writeByte(b);
		}
		catch (IOException ex) {}
		this.connection.send(temp);
	}

	/**
	 * Payload is username, password and the soNapUp byte; the console line that is printed depends
	 * only on whether soNapUp is 0.
	 */
	public final void sendTopUp(final String username, final String password, final byte soNapUp) {
		final Packet temp = new Packet((byte)(-62));
		try {
			temp.writer().writeUTF(username);
			temp.writer().writeUTF(password);
			temp.writer().writeByte(soNapUp);
			System.out.println( (soNapUp == 0)?"Nap vang":"Nap ngoc");
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}

		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Sends opcode 83 with an empty payload.
	 */
	public final void sendRequestClose() {
		Diagnostics.log();
		final Packet temp = new Packet((byte)83);
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Sends opcode 20 with an empty payload.
	 */
	public final void sendRequestBack() {
		Diagnostics.log();
		final Packet temp = new Packet((byte)20);
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Payload is the one byte b.
	 */
	public final void sendGuiMap(final byte b) {
		final Packet temp = new Packet((byte)75);
		new StringBuffer("gui map ").append(b);
		Diagnostics.log();
		try {
			temp.writer().writeByte(b);
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}

		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Writes count and then count pairs of ints, x before y. For count = 2 the order is 2, xs[0],
	 * ys[0], xs[1], ys[1]. xs and ys must each hold at least count entries, and a count of zero or
	 * less writes only the count byte.
	 */
	public final void sendPositions(final byte count, final int[] xs, final int[] ys) {
		final Packet temp = new Packet((byte)79);
		try {
			temp.writer().writeByte(count);
			for (int i = 0; i < count; ++i) {
				new StringBuffer("x= ").append(xs[i]);
				Diagnostics.log();
				temp.writer().writeInt(xs[i]);
				temp.writer().writeInt(ys[i]);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Payload is x and y as two shorts.
	 */
	public final void sendGuiMove(final short x, final short y) {
		final Packet temp = new Packet((byte)21);
		try {
			temp.writer().writeShort(x);
			temp.writer().writeShort(y);
		}
		catch (Exception ex) {}

		this.connection.send(temp);
		temp.cleanup();
		new StringBuffer("GUI MOVE: x=").append(x).append(" y=").append(y);
		Diagnostics.log();
	}

	/**
	 * The layout depends on the bullet: bullet, x, y and angle come first, then force. force2 is
	 * written only when ItemCheck.hasSecondForce(bullet) is true, and shootCount always comes
	 * last.
	 */
	public final void sendFire(final byte bullet, final short x, final short y, final short angle, final byte force, final byte force2, final byte shootCount) {
		final Packet temp = new Packet((byte)22);
		try {
			temp.writer().writeByte(bullet);
			temp.writer().writeShort(x);
			temp.writer().writeShort(y);
			temp.writer().writeShort(angle);
			temp.writer().writeByte(force);
			// The receiver has to apply the same bullet test to know whether the next byte is
			// force2 or shootCount.
			if (ItemCheck.hasSecondForce(bullet)) {
				temp.writer().writeByte(force2);
			}
			temp.writer().writeByte(shootCount);
		}
		catch (Exception ex) {}
		this.connection.send(temp);
		temp.cleanup();
		new StringBuffer("SendWait_Fire bull: ").append(bullet).append(" nShoot: ").append(shootCount).append(" force2= ").append(force2).append(" X= ").append(x).append(" Y= ").append(y).append(" angle= ").append(angle);
		Diagnostics.log();
	}

	/**
	 * Returns without building a packet while GameState2.sendingDisabled is set.
	 */
	public final void sendReady() {
		if (GameState2.sendingDisabled) {
			return;
		}
		Diagnostics.log();
		final Packet temp = new Packet((byte)23);
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Skipped when sending is disabled or when Character.positionLocked is set; otherwise the
	 * payload is x and y as shorts.
	 */
	public final void sendPosition(final short x, final short y) {
		if (GameState2.sendingDisabled) {
			return;
		}
		if (Character.positionLocked) {
			return;
		}
		final Packet temp = new Packet((byte)53);
		try {
			temp.writer().writeShort(x);
			temp.writer().writeShort(y);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Payload is the boolean true followed by the int -1, whatever arguments are passed.
	 */
	public final void sendOptionFlag(final boolean v, final int pos) {
		final Packet temp = new Packet((byte)78);
		try {
			temp.writer().writeBoolean(true);
			temp.writer().writeInt(-1);
		}
		catch (Exception ex) {}
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Checks the same GameState2.sendingDisabled guard as sendReady before sending the empty
	 * opcode 49 packet.
	 */
	public final void sendStart() {
		if (GameState2.sendingDisabled) {
			return;
		}
		final Packet temp = new Packet((byte)49);
		this.connection.send(temp);
		temp.cleanup();
		Diagnostics.log();
	}

	/**
	 * Opcode 26 is also used by sendUseBagItem and sendUseBodyItem, which add a second byte; this
	 * variant sends the index alone.
	 */
	public final void sendUseItem(final byte index) {
		final Packet temp = new Packet((byte)26);
		try {
			temp.writer().writeByte(index);
		}
		catch (Exception ex) {}

		this.connection.send(temp);
		temp.cleanup();
		new StringBuffer("SendM UseITEM ").append(index);
		Diagnostics.log();
	}

	/**
	 * Sends opcode 71 with an empty payload.
	 */
	public final void sendLeave() {
		final Packet temp = new Packet((byte)71);
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Sends opcode -4 with an empty payload.
	 */
	public final void sendCancel() {
		final Packet temp = new Packet((byte)(-4));
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * The int slot is passed to writeByte as the only field.
	 */
	public final void sendSlot(final int slot) {
		final Packet temp = new Packet((byte)56);
		try {
			temp.writer().writeByte(slot);
		}
		catch (Exception ex) {}
		this.connection.send(temp);
	}

	/**
	 * Payload is name followed by value, both as UTF strings.
	 */
	public final void sendNameValue(final String name, final String value) {
		final Packet temp = new Packet((byte)81);
		try {
			temp.writer().writeUTF(name);
			temp.writer().writeUTF(value);
		}
		catch (Exception ex) {}
		this.connection.send(temp);
	}

	/**
	 * Payload is category byte, item id short, then quantity byte; GameState.onRequestSent runs
	 * after the send.
	 */
	public final void sendBuyItem(byte catID, short id, byte quantiti) {
		new StringBuffer("Buy Item id").append(id);
		Diagnostics.log();
		final Packet temp = new Packet((byte)72);
		try {
			temp.writer().writeByte(catID);
			temp.writer().writeShort(id);
			temp.writer().writeByte(quantiti);
		}
		catch (Exception ex) {}
		this.connection.send(temp);
		GameState.onRequestSent();
	}

	/**
	 * Payload is the constant byte 5 followed by an empty UTF string, whatever arguments are
	 * passed.
	 */
	public final void sendBlank(final byte b, final String s) {
		final String blank = "";
		final Packet temp = new Packet((byte)85);
		try {
			temp.writer().writeByte(5);
			temp.writer().writeUTF(blank);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		this.connection.send(temp);
	}

	/**
	 * A null notice is replaced by an empty string before writing, so null and "" produce the same
	 * packet.
	 */
	public final void sendNotice(final String notice) {
		String s = notice;
		if (s == null) {
			s = "";
		}
		final Packet temp = new Packet((byte)(-61));
		try {
			temp.writer().writeUTF(s);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		this.connection.send(temp);
	}

	/**
	 * Opcode -46 starting with 1 carries a value byte; sendCancelAction uses the same opcode with
	 * a leading 0 and nothing after it.
	 */
	public final void sendSelectByte(final byte value) {
		final Packet temp = new Packet((byte)(-46));
		try {
			temp.writer().writeByte(1);
			temp.writer().writeByte(value);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		this.connection.send(temp);
	}

	/**
	 * Sends opcode 103 with an empty payload.
	 */
	public final void sendRequestInfo() {
		Diagnostics.log();
		final Packet temp = new Packet((byte)103);
		this.connection.send(temp);
	}

	/**
	 * Sends opcode -33 with an empty payload.
	 */
	public final void sendRequestList() {
		Diagnostics.log();
		final Packet temp = new Packet((byte)(-33));
		this.connection.send(temp);
	}

	/**
	 * Sends the leading byte 0 under opcode -46, then notifies GameState as other request senders
	 * do.
	 */
	public final void sendCancelAction() {
		final Packet temp = new Packet((byte)(-46));
		try {
			temp.writer().writeByte(0);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		this.connection.send(temp);
		GameState.onRequestSent();
	}

	/**
	 * Reads Client.clientType and Graphics.zoomLevel at the moment of sending, then writes the
	 * fixed version string as the third field.
	 */
	public final void sendVersion() {
		final Packet temp = new Packet((byte)114);
		try {

			temp.writer().writeByte(Client.clientType);
			temp.writer().writeByte(Graphics.zoomLevel);
			temp.writer().writeUTF("3.7.1");
			new StringBuffer("gui version 3.7.1 ,zoomlevel=").append(Graphics.zoomLevel);
			Diagnostics.log();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		this.connection.send(temp);
	}

	/**
	 * Sends opcode -117 with an empty payload.
	 */
	public final void sendRequestDetails() {
		Diagnostics.log();
		final Packet temp = new Packet((byte)(-117));
		this.connection.send(temp);
	}

	/**
	 * Payload is the icon id as one short.
	 */
	public final void sendMaterialIcon(final short id) {
		new StringBuffer("get material icon ").append(id);
		Diagnostics.log();
		final Packet temp = new Packet((byte)126);
		try {
			temp.writer().writeShort(id);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		this.connection.send(temp);
	}

	/**
	 * Payload is the constant byte 1 followed by first and second; type is not written.
	 */
	public final void sendSubCommand(final byte type, final byte first, final byte second) {
		final Packet temp = new Packet((byte)(-12));
		try {
			temp.writer().writeByte(1);
			temp.writer().writeByte(first);
			temp.writer().writeByte(second);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		this.connection.send(temp);
	}

	/**
	 * Payload is two bytes of -1, whatever arguments are passed.
	 */
	public final void sendRequestPage(final byte b, final int n) {
		new StringBuffer("request list : page= ").append(-1);
		Diagnostics.log();
		final Packet temp = new Packet((byte)(-14));
		try {
			temp.writer().writeByte(-1);
			temp.writer().writeByte(-1);

		}
		catch (IOException ex) {}
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Payload is the id as one short, with cleanup in finally.
	 */
	public final void sendShortId(final short id) {
		Diagnostics.log();
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-112))).writer().writeShort(id);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Sends opcode -31 with an empty payload.
	 */
	public final void sendCancelRequest() {
		Diagnostics.log();
		final Packet temp = new Packet((byte)(-31));
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Sends opcode -60 with an empty payload.
	 */
	public final void sendRequestSwap() {
		Diagnostics.log();
		final Packet temp = new Packet((byte)(-60));
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Sends opcode -32 with an empty payload.
	 */
	public final void sendRequestHold() {
		Diagnostics.log();
		final Packet temp = new Packet((byte)(-32));
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Sends opcode -37 with an empty payload.
	 */
	public final void sendRequestRefresh() {
		Diagnostics.log();
		final Packet temp = new Packet((byte)(-37));
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Payload is level then id, each as one byte.
	 */
	public final void sendGetPair(final byte level, final byte id) {
		new StringBuffer("get +").append(level).append(" id= ").append(id);
		Diagnostics.log();
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-44))).writer().writeByte(level);
			temp.writer().writeByte(id);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Payload is the id as one short.
	 */
	public final void sendGetBullId(final short id) {
		new StringBuffer("GET BULL ID ").append(id);
		Diagnostics.log();
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-40))).writer().writeShort(id);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Sends opcode -67 with an empty payload; errors are printed, and cleanup runs in finally.
	 */
	public final void sendRequestExit() {
		Diagnostics.log();
		Packet temp = null;
		try
		{
			temp = new Packet((byte)(-67));
			this.connection.send(temp);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			temp.cleanup();
		}
	}

	/**
	 * Sends opcode -38 with an empty payload.
	 */
	public final void sendRequestSave() {
		Diagnostics.log();
		final Packet temp = new Packet((byte)(-38));
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Payload is the name and then six shorts in the fixed order head, leg, body, wing, weapon,
	 * balo; swapping arguments would swap the parts on the receiving side.
	 */
	public final void sendCharacter(final String name, final short head, final short leg, final short body, final short wing, final short weapon, final short balo) {
		Diagnostics.log();
		final Packet temp = new Packet((byte)(-99));
		try {
			temp.writer().writeUTF(name);
			temp.writer().writeShort(head);
			temp.writer().writeShort(leg);
			temp.writer().writeShort(body);
			temp.writer().writeShort(wing);
			temp.writer().writeShort(weapon);
			temp.writer().writeShort(balo);
			new StringBuffer("name= ").append(name).append(" head").append(head).append(" leg ").append(leg).append(" body").append(body).append(" wing").append(wing).append("weapon ").append(weapon).append(" balo ").append(balo);
			Diagnostics.log();
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * GameState.onRequestSent is inside the try, so it runs only when writing and sending did not
	 * throw.
	 */
	public final void sendTab(final byte tab, final byte page) {
		new StringBuffer("request tab ").append(tab).append(" page= ").append(page);
		Diagnostics.log();
		final Packet temp = new Packet((byte)(-43));
		try {
			temp.writer().writeByte(tab);
			temp.writer().writeByte(page);
			this.connection.send(temp);
			GameState.onRequestSent();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Payload is the position byte; GameState is notified after the send.
	 */
	public final void sendBanItem(final byte b) {
		new StringBuffer(">> ban item tai vi tri ").append(b);
		Diagnostics.log();
		final Packet temp = new Packet((byte)(-48));
		try {
			temp.writer().writeByte(b);
		}
		catch (IOException ex) {}
		this.connection.send(temp);
		GameState.onRequestSent();
		temp.cleanup();
	}

	/**
	 * Same opcode as sendUseItem, but the second byte 1 marks this variant; sendUseBodyItem sends
	 * 0 there.
	 */
	public final void sendUseBagItem(final byte b) {
		new StringBuffer(">> su dung item trong BAG tai vi tri ").append(b);
		Diagnostics.log();
		final Packet temp = new Packet((byte)26);
		try {
			temp.writer().writeByte(b);
			temp.writer().writeByte(1);
		}
		catch (IOException ex) {}
		this.connection.send(temp);
		GameState.onRequestSent();
		temp.cleanup();
	}

	/**
	 * Payload is position b followed by the byte 0, which sets it apart from sendUseBagItem.
	 */
	public final void sendUseBodyItem(final byte b) {
		new StringBuffer(">> su dung item trong BODY tai vi tri ").append(b);
		Diagnostics.log();
		final Packet temp = new Packet((byte)26);
		try {
			temp.writer().writeByte(b);
			temp.writer().writeByte(0);
		}
		catch (IOException ex) {}
		this.connection.send(temp);
		GameState.onRequestSent();
		temp.cleanup();
	}

	/**
	 * The type byte is followed by up to three slot bytes. For type 2 with slots 3, -1 and 5, the
	 * payload is 2, 3, 5, so the packet length varies with how many slots are -1.
	 */
	public final void sendEquipSlots(final int type, final int slot1, final int slot2, final int slot3) {
		final Packet temp = new Packet((byte)(-65));
		try {
			temp.writer().writeByte(type);
			// -1 marks an unused slot that is not sent
			if (slot1 != -1) {
				temp.writer().writeByte(slot1);
			}
			if (slot2 != -1) {
				temp.writer().writeByte(slot2);
			}
			if (slot3 != -1) {
				temp.writer().writeByte(slot3);
			}
		}
		catch (IOException ex) {}
		this.connection.send(temp);
		GameState.onRequestSent();
		temp.cleanup();
	}

	/**
	 * Writes holes.size() as a count byte, then for each Hole its id, x and y as shorts and its
	 * type as a byte. Every element must be a Hole; any other type throws ClassCastException,
	 * which is not caught here because only IOException is.
	 */
	public final void sendHoleList(final ItemList holes) {
		final Packet temp = new Packet((byte)(-92));
		try {
			new StringBuffer("so lo duc ").append(holes.size());
			Diagnostics.log();
			temp.writer().writeByte(holes.size());
			for (int i = 0; i < holes.size(); ++i) {
				final Hole hole = (Hole)holes.elementAt(i);
				temp.writer().writeShort(hole.id);
				temp.writer().writeShort(hole.x);
				temp.writer().writeShort(hole.y);
				temp.writer().writeByte(hole.type);
				new StringBuffer("da gui hole map ").append(hole.id).append(" x= ").append(hole.x).append(" y= ").append(hole.y).append(" type= ").append(hole.type);
				Diagnostics.log();
			}
		}
		catch (IOException ex) {}
		this.connection.send(temp);
		temp.cleanup();
	}

	/**
	 * Type 0 appends text, type 2 appends value as an int, and any other type sends the type byte
	 * alone.
	 */
	public final void sendClanMessage(final int type, final String text, final int value) {
		Packet temp = null;
		try {
			new StringBuffer("CLAN MESSAGE type= ").append(type);
			Diagnostics.log();
			(temp = new Packet((byte)(-106))).writer().writeByte(type);
			if (type == 0) {
				temp.writer().writeUTF(text);
			}
			if (type == 2) {
				temp.writer().writeInt(value);
			}
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Sends opcode -109 with an empty payload.
	 */
	public final void sendRequestLeaveClan() {
		Diagnostics.log();
		Packet temp = null;
		try
		{
			temp = new Packet((byte)(-109));
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Actions 2 and 4 append clanId as a short and then the slogan; every other action appends
	 * only the value byte. For example, action 2 writes 2, clanId, slogan, while action 1 writes
	 * 1, value.
	 */
	public final void sendClanAction(final byte action, final short clanId, final String slogan, final byte value) {
		new StringBuffer("get clan + ").append(clanId).append(" action= ").append(action);
		Diagnostics.log();
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-103))).writer().writeByte(action);
			if (action == 2 || action == 4) {
				temp.writer().writeShort(clanId);
				temp.writer().writeUTF(slogan);
				new StringBuffer("SEND SLOGAN= ").append(slogan);
				Diagnostics.log();

			} else {
				temp.writer().writeByte(value);
			}
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Payload is the search name as one UTF string.
	 */
	public final void sendSearchClan(final String name) {
		new StringBuffer("send SEARCH CLAN ").append(name);
		Diagnostics.log();
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-113))).writer().writeUTF(name);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Payload is the clan id as an int followed by the type byte.
	 */
	public final void sendJoinClan(final int clanId, final byte type) {
		new StringBuffer("JOIN CLAN ").append(clanId).append(" // ").append(type);
		Diagnostics.log();
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-104))).writer().writeInt(clanId);
			temp.writer().writeByte(type);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Action 0 appends the int -1; actions 1 and 2 append clanId and then code as ints; any other
	 * action sends the action byte alone. layerId is not written.
	 */
	public final void sendInvite(final byte action, final int layerId, final int clanId, final int code) {
		new StringBuffer("invite action = ").append(action).append("layerid= ").append(-1).append(" clanID= ").append(clanId).append(" code= ").append(code);
		Diagnostics.log();
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-111))).writer().writeByte(action);
			if (action == 0) {
				temp.writer().writeInt(-1);
			}
			if (action == 1 || action == 2) {
				temp.writer().writeInt(clanId);
				temp.writer().writeInt(code);
			}
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Sends opcode 2 with an empty payload.
	 */
	public final void sendRequestClanInfo() {
		Diagnostics.log();
		Packet temp = null;
		try {
			temp = new Packet((byte)2);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Payload is the page as one byte.
	 */
	public final void sendShopPage(final byte page) {
		new StringBuffer("shop clan page ").append(page);
		Diagnostics.log();
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-118))).writer().writeByte(page);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Sends opcode -119 with an empty payload.
	 */
	public final void sendClanQuit() {
		final Packet packet = new Packet((byte)(-119));
		this.connection.send(packet);
	}

	/**
	 * Payload is type followed by value, both bytes.
	 */
	public final void sendClanOption(final byte type, final byte value) {
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-91))).writer().writeByte(type);
			temp.writer().writeByte(value);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Opcode 88 with sub-command 0 and nothing after it; sendClanFlag uses sub-command 1 with a
	 * value byte.
	 */
	public final void sendClanReset() {
		Packet temp = null;
		try {
			(temp = new Packet((byte)88)).writer().writeByte(0);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Sub-command 1 under opcode 88, followed by the value byte.
	 */
	public final void sendClanFlag(final byte value) {
		Packet temp = null;
		try {
			(temp = new Packet((byte)88)).writer().writeByte(1);
			temp.writer().writeByte(value);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Opcode -98 carries many requests told apart by the first byte; 0 here has no further fields.
	 */
	public final void sendTradeReset() {
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-98))).writer().writeByte(0);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Sub-command 2, then both ints passed to writeShort in the order first, second.
	 */
	public final void sendTradeOffer(final int first, final int second) {
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-98))).writer().writeByte(2);
			temp.writer().writeShort(first);
			temp.writer().writeShort(second);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Sub-command 3 followed by the name.
	 */
	public final void sendTradeName(final String name) {
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-98))).writer().writeByte(3);
			temp.writer().writeUTF(name);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Sub-command 4 followed by one value byte.
	 */
	public final void sendTradeLock(final byte value) {
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-98))).writer().writeByte(4);
			temp.writer().writeByte(value);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Sub-command 5 with no further fields.
	 */
	public final void sendTradeCancel() {
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-98))).writer().writeByte(5);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Sub-command 9, then the action byte. Actions 0 and 1 add id as an int, action 2 adds index
	 * as a byte and num as an int, action 4 adds only index, and any other action ends after the
	 * action byte.
	 */
	public final void sendTradeAction(final byte action, final int id, final byte index, final int num) {
		new StringBuffer("giao dich action = ").append(action);
		Diagnostics.log();
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-98))).writer().writeByte(9);
			temp.writer().writeByte(action);
			if (action == 0 || action == 1) {
				temp.writer().writeInt(id);
			}
			if (action == 2) {
				new StringBuffer("gui len indxe =").append(index).append(" num= ").append(num);
				Diagnostics.log();
				temp.writer().writeByte(index);
				temp.writer().writeInt(num);
			}
			if (action == 4) {
				temp.writer().writeByte(index);
			}
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Sub-command 7 with no further fields.
	 */
	public final void sendTradeConfirm() {
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-98))).writer().writeByte(7);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Sub-command 8 followed by the index as one byte.
	 */
	public final void sendTradeItem(final int index) {
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-98))).writer().writeByte(8);
			temp.writer().writeByte(index);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Sub-command 11, then npcId passed to writeShort.
	 */
	public final void sendNpcId(final int npcId) {
		new StringBuffer("npc id").append(npcId);
		Diagnostics.log();
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-98))).writer().writeByte(11);
			temp.writer().writeShort(npcId);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Sub-command 12 followed by type, menuId and option as three bytes; sendConfirmMenu also uses
	 * 12 but follows it with one byte.
	 */
	public final void sendMenuChoice(final int type, final int menuId, final int option) {
		System.out.println("menuid: " + menuId);
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-98))).writer().writeByte(12);
			temp.writer().writeByte(type);
			temp.writer().writeByte(menuId);
			temp.writer().writeByte(option);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Shares sub-command 12 with sendMenuChoice; only the single byte b follows.
	 */
	public final void sendConfirmMenu(final byte b) {
		new StringBuffer("confirme menu=").append(b);
		Diagnostics.log();
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-98))).writer().writeByte(12);
			temp.writer().writeByte(b);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * The four methods using sub-command 14 differ by the second byte: 0 here, 1 or 2 in
	 * sendMenuToggle, 3 in sendMenuCancel, 4 or 5 in sendMenuFlag.
	 */
	public final void sendMenuClose() {
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-98))).writer().writeByte(14);
			temp.writer().writeByte(0);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * true writes 1 and false writes 2, and the index byte follows.
	 */
	public final void sendMenuToggle(final boolean b, final byte index) {
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-98))).writer().writeByte(14);
			temp.writer().writeByte(b ? 1 : 2);
			temp.writer().writeByte(index);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Sub-command 14 with the second byte 3 and no index.
	 */
	public final void sendMenuCancel() {
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-98))).writer().writeByte(14);
			temp.writer().writeByte(3);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * true writes 4 and false writes 5, and the index byte follows.
	 */
	public final void sendMenuFlag(final boolean b, final byte index) {
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-98))).writer().writeByte(14);
			temp.writer().writeByte(b ? 4 : 5);
			temp.writer().writeByte(index);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Payload is the id as one int under opcode -126.
	 */
	public final void sendEventId(final int id) {
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-126))).writer().writeInt(id);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Sub-command 16 under opcode -98 with no further fields.
	 */
	public final void sendReset() {
		Packet temp = null;
		try {
			(temp = new Packet((byte)(-98))).writer().writeByte(16);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Writes the nine strings as UTF in argument order s0 to s8.
	 */
	public final void sendNineStrings(final String s0, final String s1, final String s2, final String s3, final String s4, final String s5, final String s6, final String s7, final String s8) {
		Packet temp = null;
		try {
			(temp = new Packet((byte)43)).writer().writeUTF(s0);
			temp.writer().writeUTF(s1);
			temp.writer().writeUTF(s2);
			temp.writer().writeUTF(s3);
			temp.writer().writeUTF(s4);
			temp.writer().writeUTF(s5);
			temp.writer().writeUTF(s6);
			temp.writer().writeUTF(s7);
			temp.writer().writeUTF(s8);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Sends opcode 119 with an empty payload, with cleanup in finally.
	 */
	public final  void sendExitGame() {
		Packet temp = null;
		try {
			temp = new Packet((byte)119);
			this.connection.send(temp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			temp.cleanup();
		}
	}

	/**
	 * Called only from the static initializer; the empty body does nothing.
	 */
	public static void cinitclone() {

	}

	/**
	 * After this, getInstance builds a new instance whose connection stays null until
	 * setConnection is called again.
	 */
	public static void clears()
	{
		instance = null;
	}
}

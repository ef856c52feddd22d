/*
 * Builds and sends the client's outgoing requests to the server. Each method creates a Packet from
 * a fixed code byte, writes its fields in a set order through msg.writer(), and passes the packet
 * to the shared Connection. Most methods then call cleanup. One instance is kept in a static
 * field: getInstance creates it on first use, clears drops it, and setConnection must supply a
 * Connection before any method builds a packet, because each of them calls connection.send.
 * Several codes are shared by many methods, with a leading sub-command or flag byte deciding which
 * fields follow, so the fields must stay in the order the receiver reads them.
 */
package game2;

import java.io.IOException;

/**
 * Holds the Connection that requests go out on. A shared instance is reached through getInstance,
 * but the constructor is public, so other instances can also be created.
 */
public final class Network {
	/**
	 * Stays null until setConnection runs. A method that builds a packet before then fails with a
	 * NullPointerException at connection.send.
	 */
	Connection connection;

	static {
		// Runs once when the class loads: it registers with Static using 30 and then calls
		// cinitclone, whose body is empty.
		Static.regClass(30);
		cinitclone();
	}

	/**
	 * Replaces the connection used by every later send on this instance. Nothing here closes or
	 * checks the previous one.
	 */
	public final void setConnection(Connection conn) {
		connection = conn;
	}
	
	/**
	 * Created lazily by getInstance. It is reset to null by clears, so the next getInstance builds
	 * a fresh Network whose connection field is null.
	 */
	private static Network instance;

	public Network() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on later calls until
	 * clears runs.
	 */
	public static Network getInstance() {
		if (instance == null)
			instance = new Network();
		return instance;
	}

	public static void cinitclone() {
	}

	/**
	 * The old instance's connection does not carry over, so setConnection must be called again on
	 * whatever getInstance returns next.
	 */
	public static void clears() {
		instance = null;
	}
	
	/**
	 * Writes the clan id as an int and then the role as a byte. The send sits inside the try, so a
	 * failed write skips the send while the finally block still calls cleanup.
	 */
	public final void sendClanRole(int id, byte nRole) {
		new StringBuffer("REMOTE CLAN id = ").append(id)
		.append(" role= ").append(nRole);
		Debug.log();
		Packet msg = null;
		try {
			msg = new Packet((byte) -110);
			msg.writer().writeInt(id);
			msg.writer().writeByte(nRole);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Sends the clan id as the only field, using the same try and finally pattern as sendClanRole.
	 */
	public final void requestClanMember(int id) {
		new StringBuffer("MEMBER CLAN ").append(id);
		Debug.log();
		Packet msg = null;
		try {
			msg = new Packet((byte) -105);
			msg.writer().writeInt(id);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * The id parameter is an int but is written with writeShort, so the body holds one short.
	 */
	public final void requestIcon(int id) {
		Packet msg = null;
		try {
			new StringBuffer("REQUEST ICON ").append(id);
			Debug.log();
			msg = new Packet((byte) -41);
			msg.writer().writeShort(id);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Expects at least seven slots. For each of slots 0 to 6 it writes the item's template id as a
	 * short, or -1 for an empty slot, so a completed packet holds seven shorts. A shorter array
	 * throws ArrayIndexOutOfBoundsException out of the method before the send, because only
	 * IOException is caught.
	 */
	public final void sendEquipment(Item[] equipment) {
		Packet msg = new Packet((byte) -66);
		try {
			for (int i = 0; i < 7; i++) {
				if (equipment[i] != null) {
					msg.writer().writeShort(equipment[i].template.id);
				} else
					msg.writer().writeShort(-1);
			}
			connection.send(msg);
			msg.cleanup();
		} catch (IOException ex) {
		}
		Debug.log();
			
	}

	/**
	 * Writes the username, password, phone type and zoom byte, in that order. The send is inside
	 * the try, so an IOException from any write means nothing is sent, cleanup does not run, and
	 * the exception is dropped.
	 */
	public final void sendLogin(String username, String password,
			String phoneType, byte zoomLevel) {
		new StringBuffer("login user= ").append(username).append(" pass= ")
		.append(password);
		Debug.log();
		Packet msg = new Packet((byte) 1);
		try {
			msg.writer().writeUTF(username);
			msg.writer().writeUTF(password);
			msg.writer().writeUTF(phoneType);
			msg.writer().writeByte(zoomLevel);
			connection.send(msg);
			msg.cleanup();
		} catch (IOException ex) {
		}
		Debug.log();
	}

	/**
	 * Sends the info string followed by the constant byte 1.
	 */
	public final void sendLoginAlt(String uInfo) {
		new StringBuffer("Login 2 user= ").append(uInfo);
		Debug.log();
		Packet msg = null;
		try {
			msg = new Packet((byte) -58);
			msg.writer().writeUTF(uInfo);
			msg.writer().writeByte(1);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * cmd decides the layout: 1 appends subCmd, 2 appends name, and any other value sends the cmd
	 * byte alone. The send sits outside the try, so a write failure is swallowed and the packet
	 * still goes out with what was written. MessageBox.prepare runs between the send and cleanup.
	 */
	public final void sendActionWithText(byte cmd, byte subCmd, String name) {
		Debug.log();
		Packet msg = new Packet((byte) -28);
		try {
			msg.writer().writeByte(cmd);
			if (cmd == 1) {
				msg.writer().writeByte(subCmd);
			}
			if (cmd == 2) {
				msg.writer().writeUTF(name);
			}
		} catch (IOException ex2) {
		}
		connection.send(msg);
		MessageBox.prepare();
		msg.cleanup();
	}

	/**
	 * Sends the code with an empty body.
	 */
	public final void sendTopRequest(byte type) {
		Packet msg = new Packet((byte) -57);
		connection.send(msg);
		msg.cleanup();
		new StringBuffer("SendM TOP: -1");
		Debug.log();
	}

	/**
	 * The fields go out as the type byte, the action byte and then the name string.
	 */
	public final void sendTargetInfo(byte type, byte action, String name) {
		Packet msg = new Packet((byte) 8);
		try {
			msg.writer().writeByte(type);
			msg.writer().writeByte(action);
			msg.writer().writeUTF(name);
		} catch (IOException ex) {
		}
		connection.send(msg);
		msg.cleanup();
	}

	/**
	 * The text is the only field. A write failure is ignored and the packet is still sent.
	 */
	public final void sendTextCommand(String text) {
		Packet msg = new Packet((byte) 54);
		try {
			msg.writer().writeUTF(text);
		} catch (IOException ex) {
		}
		connection.send(msg);
		msg.cleanup();
	}

	/**
	 * Client.restore runs only after the packet has been sent and cleaned up.
	 */
	public final void sendRequestEnd() {
		Packet msg = new Packet((byte) 15);
		connection.send(msg);
		msg.cleanup();
		Client.restore();
		Debug.log();
	}

	/**
	 * The boolean is written as the only field.
	 */
	public final void sendReady(boolean ready) {
		Packet msg = new Packet((byte) 16);
		try {
			msg.writer().writeBoolean(ready);
		} catch (IOException ex) {
		}
		connection.send(msg);
		msg.cleanup();
	}

	/**
	 * The total goes out as a single int.
	 */
	public final void sendSetMoney(int total) {
		new StringBuffer("set money ").append(total);
		Debug.log();
		Packet msg = new Packet((byte) 19);
		try {
			msg.writer().writeInt(total);
		} catch (IOException ex) {
		}
		connection.send(msg);
		msg.cleanup();
	}

	/**
	 * The name string is the only field.
	 */
	public final void sendNameQuery(String name) {
		Packet msg = new Packet((byte) 18);
		try {
			msg.writer().writeUTF(name);
		} catch (IOException ex) {
		}
		connection.send(msg);
		msg.cleanup();
	}

	/**
	 * The chat text is the only field. As in the other methods that send outside the try, the
	 * packet goes out even if the write failed.
	 */
	public final void sendChatText(String text) {
		Packet msg = new Packet((byte) 9);
		try {
			msg.writer().writeUTF(text);
		} catch (IOException ex) {
		}
		connection.send(msg);
		msg.cleanup();
	}

	/**
	 * The player id is written as an int. The log text is built only after the send.
	 */
	public final void sendKickPlayer(int pid) {
		Packet msg = new Packet((byte) 11);
		try {
			msg.writer().writeInt(pid);
		} catch (IOException ex) {
		}
		connection.send(msg);
		msg.cleanup();
		new StringBuffer("SendM Kick: ID").append(pid);
		Debug.log();
	}

	/**
	 * Sends one byte under code 28.
	 */
	public final void sendByteRequest(byte type) {
		Packet msg = new Packet((byte) 28);
		try {
			msg.writer().writeByte(type);
		} catch (IOException ex) {
		}
		connection.send(msg);
		msg.cleanup();
	}

	/**
	 * Writes user and pass, then the other value twice. The first copy is other, or an empty
	 * string when it is null. The second copy is other only when it is non-null and non-empty, and
	 * an empty string otherwise. For example, other = null gives user, pass, "", "", and other =
	 * "x" gives user, pass, "x", "x". Only IOException is caught, and the send is inside the try.
	 */
	public final void sendRegister(String user, String pass, String other) {
		new StringBuffer("Request Register ").append(other).append(" ")
		.append(pass);
		Debug.log();
		try {
			Packet msg = new Packet((byte) -71);
			msg.writer().writeUTF(user);
			msg.writer().writeUTF(pass);
			msg.writer().writeUTF(other != null ? other : "");
			if (other != null && !other.equals(""))
				msg.writer().writeUTF(other);
			else
				msg.writer().writeUTF("");
			connection.send(msg);
			msg.cleanup();
		} catch (IOException exx) {
			exx.printStackTrace();
		}
	}

	/**
	 * pid follows the flag only when the flag is 1 or 2. For example, flag 3 produces a body of
	 * one byte.
	 */
	public final void sendByteInt(byte flag, int pid) {
		Debug.log();
		Packet msg = new Packet((byte) 29);
		try {
			msg.writer().writeByte(flag);
			if (flag == 1 || flag == 2) {
				msg.writer().writeInt(pid);
			}
		} catch (Exception ex) {
		}
		connection.send(msg);
		msg.cleanup();
	}

	/**
	 * Writes the entity id as an int, then the name.
	 */
	public final void sendIntString(int entityID, String name) {
		Packet msg = new Packet((byte) 5);
		try {
			msg.writer().writeInt(entityID);
			msg.writer().writeUTF(name);
		} catch (IOException ex) {
		}
		connection.send(msg);
		msg.cleanup();
	}

	/**
	 * The provider is written as a single byte under code 58.
	 */
	public final void sendGuiProvider(byte provider) {
		new StringBuffer("gui provider= ").append(provider);
		Debug.log();
		Packet msg = new Packet((byte) 58);
		try {
			msg.writer().writeByte(provider);
		} catch (IOException ex) {
		}
		connection.send(msg);
	}

	/**
	 * Writes user, code and type in that order. A line chosen by type == 0 is printed to standard
	 * output before the send.
	 */
	public final void sendTopUp(String user, String code, byte type) {
		Packet msg = new Packet((byte) -62);
		try {
			msg.writer().writeUTF(user);
			msg.writer().writeUTF(code);
			msg.writer().writeByte(type);
			System.out.println(type == 0 ? "Nap vang" : "Nap ngoc");
		} catch (IOException exx) {
			exx.printStackTrace();
		}
		connection.send(msg);
		msg.cleanup();
	}

	/**
	 * Sends the code with an empty body.
	 */
	public final void sendQueryInventory() {
		Debug.log();
		Packet msg = new Packet((byte) 83);
		connection.send(msg);
		msg.cleanup();
	}

	public final void sendRequestStatus() {
		Debug.log();
		Packet msg = new Packet((byte) 20);
		connection.send(msg);
		msg.cleanup();
	}

	/**
	 * The city goes out as one byte. A write failure is printed, and the packet is still sent.
	 */
	public final void sendMapRequest(byte city) {
		Packet msg = new Packet((byte) 75);
		new StringBuffer("gui map ").append(city);
		Debug.log();
		try {
			msg.writer().writeByte(city);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		connection.send(msg);
		msg.cleanup();
	}

	/**
	 * size sets the loop count, so x and y must each hold at least size entries. A shorter array
	 * throws inside the try, the exception is printed, and the packet still goes out with the
	 * count byte and whatever pairs were already written. For size 2 the body is the count, then
	 * x[0], y[0], x[1], y[1]. A negative size writes the count byte and skips the loop.
	 */
	public final void sendPositions(byte size, int[] x, int y[]) {
		Packet msg = new Packet((byte) 79);
		try {
			msg.writer().writeByte(size);
			for (int i = 0; i < size; i++) {
				new StringBuffer("x= ").append(x[i]);
				Debug.log();
				msg.writer().writeInt(x[i]);
				msg.writer().writeInt(y[i]);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		connection.send(msg);
		msg.cleanup();
	}

	/**
	 * Writes X and then Y as shorts. The send happens whatever the outcome of the writes, because
	 * the catch is empty.
	 */
	public final void sendMove(short X, short Y) {
		Packet msg = new Packet((byte) 21);
		try {
			msg.writer().writeShort(X);
			msg.writer().writeShort(Y);
		} catch (Exception ex) {
		}
		connection.send(msg);
		msg.cleanup();
		new StringBuffer("GUI MOVE: x=").append(X).append(" y=").append(Y);
		Debug.log();
	}

	public final void sendFire(byte nBull, short X, short Y, short angle,
			byte nRule, byte barkForce, byte nShoot) {
		Packet msg = new Packet((byte) 22);
		try {
			msg.writer().writeByte(nBull);
			msg.writer().writeShort(X);
			msg.writer().writeShort(Y);
			msg.writer().writeShort(angle);
			msg.writer().writeByte(nRule);
			// The second-force byte is present only when ItemCheck.canUse(nBull) is true,
			// so the receiver has to apply the same test to find where nShoot starts. Without it
			// the packet is byte, three shorts, then two bytes (9 bytes); with it, 10.
			if (ItemCheck.canUse(nBull)) {
				msg.writer().writeByte(barkForce);
			}
			msg.writer().writeByte(nShoot);
		} catch (Exception ex) {
		}
		connection.send(msg);
		msg.cleanup();
		new StringBuffer("SendWait_Fire bull: ").append(nBull)
		.append(" nShoot: ").append(nShoot).append(" force2= ")
		.append(barkForce).append(" X= ").append(X).append(" Y= ")
		.append(Y).append(" angle= ").append(angle);
		Debug.log();
	}

	public final void sendRequestAction() {
		// Training never sends this request; the method returns before a packet is even built.
		if (TrainingScreen.offlineMode) {
			return;
		}
		Debug.log();
		// Sends the code with an empty body.
		Packet msg = new Packet((byte) 23);
		connection.send(msg);
		msg.cleanup();
	}

	public final void sendPosition(short X, short Y) {
		// Training sends no position, and a locked position is also kept back, so nothing goes
		// out in either case.
		if (TrainingScreen.offlineMode) {
			return;
		}
		// positionLocked is read from Player's static state at the moment of the call.
		if (!Player.positionLocked) {
			Packet msg = new Packet((byte) 53);
			try {
				msg.writer().writeShort(X);
				msg.writer().writeShort(Y);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			connection.send(msg);
			msg.cleanup();
		}
	}

	public final void sendToggle(boolean dir, int degree) {
		Packet msg = new Packet((byte) 78);
		try {
			msg.writer().writeBoolean(true);
			msg.writer().writeInt(-1);
		} catch (Exception ex) {
		}
		connection.send(msg);
		msg.cleanup();
	}

	public final void sendRequestRefresh() {
		// Training never sends this request.
		if (TrainingScreen.offlineMode) {
			return;
		}
		Packet msg = new Packet((byte) 49);
		connection.send(msg);
		msg.cleanup();
		Debug.log();
	}

	/**
	 * Uses the same code as sendUseBagItem and sendUseBodyItem, but writes only the index byte,
	 * with no location byte after it.
	 */
	public final void sendUseItem(byte index) {
		Packet msg = new Packet((byte) 26);
		try {
			msg.writer().writeByte(index);
		} catch (Exception ex) {
		}
		connection.send(msg);
		msg.cleanup();
		new StringBuffer("SendM UseITEM ").append(index);
		Debug.log();
	}

	public final void sendCommand71() {
		Packet msg = new Packet((byte) 71);
		connection.send(msg);
		msg.cleanup();
	}

	public final void sendCommand252() {
		Packet msg = new Packet((byte) -4);
		connection.send(msg);
		msg.cleanup();
	}

	/**
	 * The status is the only field written under code 56.
	 */
	public final void sendByteValue(int status) {
		Packet msg = new Packet((byte) 56);
		try {
			msg.writer().writeByte(status);
		} catch (Exception ex) {
		}
		connection.send(msg);
	}

	/**
	 * Writes the title first and the domain second.
	 */
	public final void sendTwoStrings(String title, String domain) {
		Packet msg = new Packet((byte) 81);
		try {
			msg.writer().writeUTF(title);
			msg.writer().writeUTF(domain);
		} catch (Exception ex) {
		}
		connection.send(msg);
	}

	/**
	 * The fields are the cmd byte, the flag short and the number byte. MessageBox.prepare runs
	 * right after the send.
	 */
	public final void sendBuyItem(byte cmd, short flag, byte number) {
		new StringBuffer("Buy Item id").append(flag);
		Debug.log();
		Packet msg = new Packet((byte) 72);
		try {
			msg.writer().writeByte(cmd);
			msg.writer().writeShort(flag);
			msg.writer().writeByte(number);
		} catch (Exception ex) {
		}
		connection.send(msg);
		MessageBox.prepare();
	}

	public final void sendEmptyName(byte cmd, String name) {
		name = "";
		Packet msg = new Packet((byte) 85);
		try {
			msg.writer().writeByte(5);
			msg.writer().writeUTF(name);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		connection.send(msg);
	}

	/**
	 * A null title is replaced with an empty string before writing, so the packet carries one
	 * string field.
	 */
	public final void sendStringCommand(String title) {
		if (title == null) {
			title = "";
		}
		Packet msg = new Packet((byte) -61);
		try {
			msg.writer().writeUTF(title);
		} catch (Exception exx) {
			exx.printStackTrace();
		}

		connection.send(msg);
	}

	/**
	 * Shares code -46 with sendResetOption. Here the body is a leading 1 followed by v, while
	 * sendResetOption sends a lone 0.
	 */
	public final void sendOptionByte(byte v) {
		Packet msg = new Packet((byte) -46);
		try {
			msg.writer().writeByte(1);
			msg.writer().writeByte(v);
		} catch (Exception exx) {
			exx.printStackTrace();
		}
		connection.send(msg);
	}

	public final void sendCommand103() {
		Debug.log();
		Packet msg = new Packet((byte) 103);
		connection.send(msg);
	}

	public final void sendCommand223() {
		Debug.log();
		Packet msg = new Packet((byte) -33);
		connection.send(msg);
	}

	/**
	 * The body is the leading byte 0 and nothing else. MessageBox.prepare follows the send.
	 */
	public final void sendResetOption() {
		Packet msg = new Packet((byte) -46);
		try {
			msg.writer().writeByte(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		connection.send(msg);
		MessageBox.prepare();
	}

	/**
	 * Writes Client.clientType, then Graphics.scale, then the fixed version text. Both bytes are
	 * read from static fields at the time of the call.
	 */
	public final void sendVersion() {
		Packet msg = new Packet((byte) 114);
		try {
			msg.writer().writeByte(Client.clientType);
			msg.writer().writeByte(Graphics.scale);
			msg.writer().writeUTF("3.7.1");
			new StringBuffer("gui version 3.7.1 ,zoomlevel=")
			.append(Graphics.scale);
			Debug.log();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		connection.send(msg);
	}

	public final void sendCommand139() {
		Debug.log();
		Packet msg = new Packet((byte) -117);
		connection.send(msg);
	}

	/**
	 * The index goes out as a short under code 126.
	 */
	public final void sendMaterialIcon(final short index) {
		new StringBuffer("get material icon ").append(index);
		Debug.log();
		Packet msg = new Packet((byte) 126);
		try {
			msg.writer().writeShort(index);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		connection.send(msg);
	}

	public final void sendTripleBytes(byte byte1, byte byte2, byte byte3) {
		Packet msg = new Packet((byte) -12);
		try {
			msg.writer().writeByte(1);
			msg.writer().writeByte(byte2);
			msg.writer().writeByte(byte3);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		connection.send(msg);
	}

	public final void sendRequestList(byte b, final int num) {
		new StringBuffer("request list : page= -1");
		Debug.log();
		Packet msg = new Packet((byte) -14);
		try {
			msg.writer().writeByte(-1);
			msg.writer().writeByte(-1);
		} catch (IOException ex) {
		}
		connection.send(msg);
		msg.cleanup();
	}

	/**
	 * Writes the id as a short. The send is inside the try, and cleanup is in the finally block.
	 */
	public final void sendShortRequest(short id) {
		Debug.log();
		Packet msg = null;
		try {
			msg = new Packet((byte) -112);
			msg.writer().writeShort(id);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	public final void sendCommand225() {
		Debug.log();
		Packet msg = new Packet((byte) -31);
		connection.send(msg);
		msg.cleanup();
	}

	public final void sendCommand196() {
		Debug.log();
		Packet msg = new Packet((byte) -60);
		connection.send(msg);
		msg.cleanup();
	}

	public final void sendCommand224() {
		Debug.log();
		Packet msg = new Packet((byte) -32);
		connection.send(msg);
		msg.cleanup();
	}

	public final void sendCommand219() {
		Debug.log();
		Packet msg = new Packet((byte) -37);
		connection.send(msg);
		msg.cleanup();
	}

	/**
	 * Writes the type byte followed by the index byte.
	 */
	public final void sendGetItem(byte type, byte index) {
		new StringBuffer("get +").append(type).append(" id= ").append(index);
		Debug.log();
		Packet msg = null;
		try {
			msg = new Packet((byte) -44);
			msg.writer().writeByte(type);
			msg.writer().writeByte(index);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * The bullet id is the only field, written as a short.
	 */
	public final void sendGetBullet(short ID) {
		new StringBuffer("GET BULL ID ").append(ID);
		Debug.log();
		Packet msg = null;
		try {
			msg = new Packet((byte) -40);
			msg.writer().writeShort(ID);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	public final void sendCommand189() {
		Debug.log();
		Packet msg = null;
		try {
			msg = new Packet((byte) -67);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	public final void sendCommand218() {
		Debug.log();
		Packet msg = new Packet((byte) -38);
		connection.send(msg);
		msg.cleanup();
	}

	/**
	 * Writes the name first, then six shorts in the fixed order head, leg, body, flagID, gun, bag.
	 * Swapping two of these same-typed arguments still compiles but changes what the receiver
	 * reads.
	 */
	public final void sendCharacterInfo(final String name, final short head,
			final short leg, final short body, final short flagID,
			final short gun, final short bag) {
		Debug.log();
		Packet msg = new Packet((byte) -99);
		try {
			msg.writer().writeUTF(name);
			msg.writer().writeShort(head);
			msg.writer().writeShort(leg);
			msg.writer().writeShort(body);
			msg.writer().writeShort(flagID);
			msg.writer().writeShort(gun);
			msg.writer().writeShort(bag);
			new StringBuffer("name= ").append(name).append(" head").append(head)
			.append(" leg ").append(leg).append(" body").append(body)
			.append(" wing").append(flagID).append("weapon ").append(gun)
			.append(" balo ").append(bag);
			Debug.log();
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * MessageBox.prepare sits inside the try after the send, so it runs only when every write and
	 * the send succeed.
	 */
	public final void sendTabPage(byte tab, byte page) {
		new StringBuffer("request tab ").append(tab).append(" page= ")
		.append(page);
		Debug.log();
		Packet msg = new Packet((byte) -43);
		try {
			msg.writer().writeByte(tab);
			msg.writer().writeByte(page);
			connection.send(msg);
			MessageBox.prepare();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Sends the index byte under code -48, then calls MessageBox.prepare before cleanup.
	 */
	public final void sendBanItem(final byte index) {
		new StringBuffer(">> ban item tai vi tri ").append(index);
		Debug.log();
		Packet msg = new Packet((byte) -48);
		try {
			msg.writer().writeByte(index);
		} catch (IOException ex) {
		}
		connection.send(msg);
		MessageBox.prepare();
		msg.cleanup();
	}

	/**
	 * The second byte 1 marks a bag slot. sendUseBodyItem sends the same layout with 0 in that
	 * position.
	 */
	public final void sendUseBagItem(final byte index) {
		new StringBuffer(">> su dung item trong BAG tai vi tri ").append(index);
		Debug.log();
		Packet msg = new Packet((byte) 26);
		try {
			msg.writer().writeByte(index);
			msg.writer().writeByte(1);// ITEM IN BAG
		} catch (IOException ex) {
		}
		connection.send(msg);
		MessageBox.prepare();
		msg.cleanup();
	}

	/**
	 * Writes the index followed by location byte 0, then calls MessageBox.prepare after the send.
	 */
	public final void sendUseBodyItem(final byte index) {
		new StringBuffer(">> su dung item trong BODY tai vi tri ").append(index);
		Debug.log();
		Packet msg = new Packet((byte) 26);
		try {
			msg.writer().writeByte(index);
			msg.writer().writeByte(0); // ITEM IN BODY
		} catch (IOException ex) {
		}
		connection.send(msg);
		MessageBox.prepare();
		msg.cleanup();
	}

	/**
	 * p_moneys is always written. Each later value is written only when it is not -1, so the body
	 * is one to four bytes long. For (5, -1, 3, -1) the body is just 5 then 3, so the receiver has
	 * to know from context which values were left out.
	 */
	public final void sendFourInts(int p_moneys, int p_gmbt, int p_expand,
			int p_gift) {
		Packet msg = new Packet((byte) -65);
		try {
			msg.writer().writeByte(p_moneys);
			if (p_gmbt != -1) {
				msg.writer().writeByte(p_gmbt);
			}
			if (p_expand != -1) {
				msg.writer().writeByte(p_expand);
			}
			if (p_gift != -1) {
				msg.writer().writeByte(p_gift);
			}
		} catch (IOException ex) {
		}
		connection.send(msg);
		MessageBox.prepare();
		msg.cleanup();
	}

	/**
	 * Writes the list size as a count byte. Then, for each element, it writes id, x and y as
	 * shorts and type as a byte. Each element must be a HoleInfo: any other type throws
	 * ClassCastException out of the method, because only IOException is caught.
	 */
	public final void sendMapHoles(final MenuList list) {
		Packet msg = new Packet((byte) -92);
		try {
			new StringBuffer("so lo duc ").append(list.size());
			Debug.log();
			msg.writer().writeByte(list.size());
			for (int i = 0; i < list.size(); i++) {
				final HoleInfo hole = (HoleInfo) list.elementAt(i);
				msg.writer().writeShort(hole.id);
				msg.writer().writeShort(hole.x);
				msg.writer().writeShort(hole.y);
				msg.writer().writeByte(hole.type);
				new StringBuffer("da gui hole map ").append(hole.id).append(" x= ")
				.append(hole.x).append(" y= ").append(hole.y)
				.append(" type= ").append(hole.type);
				Debug.log();
			}
		} catch (IOException ex2) {
		}
		connection.send(msg);
		msg.cleanup();
	}

	/**
	 * ac selects the tail: 0 adds mesg, 2 adds layerId as an int, and any other value sends the ac
	 * byte alone.
	 */
	public final void sendClanMessage(final int ac, final String mesg,
			final int layerId) {
		Packet msg = null;
		try {
			new StringBuffer("CLAN MESSAGE type= ").append(ac);
			Debug.log();
			msg = new Packet((byte) -106);
			msg.writer().writeByte(ac);
			if (ac == 0) {
				msg.writer().writeUTF(mesg);
			}
			if (ac == 2) {
				msg.writer().writeInt(layerId);
			}
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	public final void sendCommand147() {
		Debug.log();
		Packet msg = null;
		try {
			msg = new Packet((byte) -109);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Types 2 and 4 carry charID as a short and then mesg. Every other type carries only the role
	 * byte after the type.
	 */
	public final void sendClanAction(final byte type, final short charID,
			final String mesg, final byte role) {
		new StringBuffer("get clan + ").append(charID).append(" action= ")
		.append(type);
		Debug.log();
		Packet msg = null;
		try {
			msg = new Packet((byte) -103);
			msg.writer().writeByte(type);
			if (type == 2 || type == 4) {
				msg.writer().writeShort(charID);
				msg.writer().writeUTF(mesg);
				new StringBuffer("SEND SLOGAN= ").append(mesg);
				Debug.log();
			} else {
				msg.writer().writeByte(role);
			}
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * The search name is the only field. The send is inside the try.
	 */
	public final void sendSearchClan(final String name) {
		new StringBuffer("send SEARCH CLAN ").append(name);
		Debug.log();
		Packet msg = null;
		try {
			msg = new Packet((byte) -113);
			msg.writer().writeUTF(name);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Writes clanId as an int, then the type byte.
	 */
	public final void sendJoinClan(final int clanId, final byte type) {
		new StringBuffer("JOIN CLAN ").append(clanId).append(" // ").append(type);
		Debug.log();
		Packet msg = null;
		try {
			msg = new Packet((byte) -104);
			msg.writer().writeInt(clanId);
			msg.writer().writeByte(type);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Action 0 writes the int -1. Actions 1 and 2 write charId and then clanId. Any other action
	 * sends the action byte alone.
	 */
	public final void sendClanInvite(final byte action, final int layerId,
			final int charId, final int clanId) {
		new StringBuffer("invite action = ").append(action).append("layerid= -1")
		.append(" clanID= ").append(charId).append(" code= ")
		.append(clanId);
		Debug.log();
		Packet msg = null;
		try {
			msg = new Packet((byte) -111);
			msg.writer().writeByte(action);
			if (action == 0) {
				msg.writer().writeInt(-1);
			}
			if (action == 1 || action == 2) {
				msg.writer().writeInt(charId);
				msg.writer().writeInt(clanId);
			}
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	public final void sendCommand2() {
		Debug.log();
		Packet msg = null;
		try {
			msg = new Packet((byte) 2);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * The page goes out as one byte under code -118.
	 */
	public final void sendShopPage(final byte page) {
		new StringBuffer("shop clan page ").append(page);
		Debug.log();
		Packet msg = null;
		try {
			msg = new Packet((byte) -118);
			msg.writer().writeByte(page);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	public final void sendCommand137() {
		Packet msg = new Packet((byte) -119);
		connection.send(msg);
	}

	/**
	 * Writes the two bytes in argument order.
	 */
	public final void sendPairRequest(final byte id, final byte id1) {
		Packet msg = null;
		try {
			msg = new Packet((byte) -91);
			msg.writer().writeByte(id);
			msg.writer().writeByte(id1);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Code 88 with a leading 0 and no further fields. sendFlagByte uses the same code with a
	 * leading 1 followed by the flag.
	 */
	public final void sendFlagClear() {
		Packet msg = null;
		try {
			msg = new Packet((byte) 88);
			msg.writer().writeByte(0);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	public final void sendFlagByte(final byte flag) {
		Packet msg = null;
		try {
			msg = new Packet((byte) 88);
			msg.writer().writeByte(1);
			msg.writer().writeByte(flag);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Code -98 is shared with the area, name, flag, confirm, trade, NPC and menu senders below.
	 * Its first byte is a sub-command (0, 2, 3, 4, 5, 7, 8, 9, 11, 12, 14 or 16 in this class)
	 * that fixes which fields follow. This method sends sub-command 0 alone.
	 */
	public final void sendClanReset() {
		Packet msg = null;
		try {
			msg = new Packet((byte) -98);
			msg.writer().writeByte(0);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Sub-command 2, followed by x and y written with writeShort.
	 */
	public final void sendAreaMove(final int x, final int y) {
		Packet msg = null;
		try {
			msg = new Packet((byte) -98);
			msg.writer().writeByte(2);
			msg.writer().writeShort(x);
			msg.writer().writeShort(y);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Sub-command 3, followed by the name string.
	 */
	public final void sendClanName(final String name) {
		Packet msg = null;
		try {
			msg = new Packet((byte) -98);
			msg.writer().writeByte(3);
			msg.writer().writeUTF(name);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Sub-command 4, followed by one flag byte.
	 */
	public final void sendClanFlag(final byte flag) {
		Packet msg = null;
		try {
			msg = new Packet((byte) -98);
			msg.writer().writeByte(4);
			msg.writer().writeByte(flag);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	public final void sendClanConfirm() {
		Packet msg = null;
		try {
			msg = new Packet((byte) -98);
			msg.writer().writeByte(5);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Sub-command 9, then the action byte. Actions 0 and 1 add pid, action 2 adds index and num,
	 * action 4 adds index, and any other action ends after the action byte. For example, action 2
	 * with index 3 and num 50 gives the body 9, 2, 3, 50.
	 */
	public final void sendTradeAction(final byte action, final int pid,
			final byte index, final int num) {
		new StringBuffer("giao dich action = ").append(action);
		Debug.log();
		Packet msg = null;
		try {
			msg = new Packet((byte) -98);
			msg.writer().writeByte(9);
			msg.writer().writeByte(action);
			if (action == 0 || action == 1) {
				msg.writer().writeInt(pid);
			}
			if (action == 2) {
				new StringBuffer("gui len indxe =").append(index).append(
						" num= ").append(num);
				Debug.log();
				msg.writer().writeByte(index);
				msg.writer().writeInt(num);
			}
			if (action == 4) {
				msg.writer().writeByte(index);
			}
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Sub-command 7 with no further fields.
	 */
	public final void sendTradeClose() {
		Packet msg = null;
		try {
			msg = new Packet((byte) -98);
			msg.writer().writeByte(7);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Sub-command 8, followed by pid written through writeByte.
	 */
	public final void sendTradeItem(final int pid) {
		Packet msg = null;
		try {
			msg = new Packet((byte) -98);
			msg.writer().writeByte(8);
			msg.writer().writeByte(pid);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Sub-command 11, with the NPC id written as a short.
	 */
	public final void sendNpcTalk(final int npcID) {
		new StringBuffer("npc id").append(npcID);
		Debug.log();
		Packet msg = null;
		try {
			msg = new Packet((byte) -98);
			msg.writer().writeByte(11);
			msg.writer().writeShort(npcID);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Sub-command 12 followed by three bytes: layer, id, op. sendMenuConfirm uses the same
	 * sub-command with only one byte, so the two layouts differ only in length. The menu id is
	 * also printed to standard output.
	 */
	public final void sendMenuSelect(final int layer, final int id, final int op) {
		System.out.println("menuid: " + id);
		Packet msg = null;
		try {
			msg = new Packet((byte) -98);
			msg.writer().writeByte(12);
			msg.writer().writeByte(layer);
			msg.writer().writeByte(id);
			msg.writer().writeByte(op);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Sub-command 12 with only the id byte after it.
	 */
	public final void sendMenuConfirm(final byte id) {
		new StringBuffer("confirme menu=").append(id);
		Debug.log();
		Packet msg = null;
		try {
			msg = new Packet((byte) -98);
			msg.writer().writeByte(12);
			msg.writer().writeByte(id);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Sub-command 14 groups four senders by their second byte: 0 here, 1 or 2 in sendTradeState, 3
	 * in sendTradeCancelState, and 4 or 5 in sendTradeFlag.
	 */
	public final void sendTradeReady() {
		Packet msg = null;
		try {
			msg = new Packet((byte) -98);
			msg.writer().writeByte(14);
			msg.writer().writeByte(0);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * A true state sends 1 and a false state sends 2, followed by the status byte.
	 */
	public final void sendTradeState(final boolean state, final byte status) {
		Packet msg = null;
		try {
			msg = new Packet((byte) -98);
			msg.writer().writeByte(14);
			msg.writer().writeByte(state ? 1 : 2);
			msg.writer().writeByte(status);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	public final void sendTradeCancelState() {
		Packet msg = null;
		try {
			msg = new Packet((byte) -98);
			msg.writer().writeByte(14);
			msg.writer().writeByte(3);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Sends 4 for the first trader and 5 otherwise, followed by the flag byte.
	 */
	public final void sendTradeFlag(final boolean isFirstTrader, final byte flag) {
		Packet msg = null;
		try {
			msg = new Packet((byte) -98);
			msg.writer().writeByte(14);
			msg.writer().writeByte(isFirstTrader ? 4 : 5);
			msg.writer().writeByte(flag);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Writes the flag as one int under code -126.
	 */
	public final void sendIntRequest(final int flag) {
		Packet msg = null;
		try {
			msg = new Packet((byte) -126);
			msg.writer().writeInt(flag);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Sub-command 16 with no further fields.
	 */
	public final void sendSubCommand16() {
		Packet msg = null;
		try {
			msg = new Packet((byte) -98);
			msg.writer().writeByte(16);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Writes nine strings in parameter order. Any exception, including a failed write, skips the
	 * send, and the finally block still calls cleanup.
	 */
	public final void sendRegisterDetails(final String accountName, final String realName,
			final String pass, final String accountID, final String tel,
			final String idAddr, final String phone, final String email,
			final String quest) {
		Packet msg = null;
		try {
			msg = new Packet((byte) 43);
			msg.writer().writeUTF(accountName);
			msg.writer().writeUTF(realName);
			msg.writer().writeUTF(pass);
			msg.writer().writeUTF(accountID);
			msg.writer().writeUTF(tel);
			msg.writer().writeUTF(idAddr);
			msg.writer().writeUTF(phone);
			msg.writer().writeUTF(email);
			msg.writer().writeUTF(quest);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

	/**
	 * Sends code 119 with an empty body, using the try and finally pattern.
	 */
	public final void sendCommand119() {
		Packet msg = null;
		try {
			msg = new Packet((byte) 119);
			connection.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			msg.cleanup();
		}
	}

}

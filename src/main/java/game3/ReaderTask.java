/*
 * Runs the receive loop for a SocketClient. It reads framed commands from the client's input and
 * undoes the client's XOR stream cipher when encryption is on, then routes each Packet. Command
 * -27 installs a key and session through handleKeyExchange, and -127 drives the resume states in
 * handleSyncMessage. Every other command goes to the listener and resets the idle clock.
 * Decryption advances the client's shared readKeyPos, so bytes must be decrypted strictly in
 * arrival order. If reading stops while the client is still marked connected, the listener is told
 * and the connection is closed when a keep-alive timer is set.
 */
package game3;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class ReaderTask implements Runnable {
	private SocketClient client;

	ReaderTask(SocketClient client) {
		this.client = client;
	}

	public final void run() {
		try {
			// The loop ends once another thread clears connected; read errors leave it through the
			// outer catch.
			while (this.client.connected) {
				byte command = this.client.input.readByte();
				if (this.client.encrypted) {
					// The command byte uses one key position, so it must be decrypted before any
					// length byte is read.
					command = SocketClient.decrypt(this.client, command);
				}
				byte b = command;
				boolean flag = false;
				// For these five commands the int length is read raw too, so only the command byte
				// advances the read key position.
				if (b == -120 || command == -31 || command == -41
						|| command == -60 || command == -92) {
					flag = true;
				}
				Packet packet;
				if (flag) {
					// these commands carry a four-byte length and a plain payload
					int length = this.client.input.readInt();
					byte[] data = readPayload(this.client.input, length);
					// Five counts the 1 command byte plus the 4 length bytes of this framing.
					this.client.bytesReceived += data.length + 5;
					Packet message = new Packet(command, data);
					// Control commands (-27, -127, -102) are skipped, so receivedCount matches
					// what sendSessionRequest reports back to the server.
					if (!SocketClient.isControlMessage(message))
						this.client.receivedCount++;
					new StringBuffer("nhan duoc cmd ").append(command).append(
							" o vi tri so ").append(this.client.receivedCount);
					Debug.trace();
					packet = message;
				} else {
					int length;
					if (this.client.encrypted) {
						byte high = SocketClient.decrypt(this.client, this.client.input
								.readByte());
						byte low = SocketClient.decrypt(this.client, this.client.input
								.readByte());
						// Big-endian unsigned: high 0x01 and low 0x2C give 256 + 44 = 300.
						length = ((high & 0xFF) << 8)
								| (low & 0xFF);
					} else {
						length = this.client.input.readUnsignedShort();
					}
					byte[] data = new byte[length];
					int i = 0;
					int j = 0;
					// read may return fewer bytes than asked for, so filling continues from offset
					// j until length bytes arrive or end of stream returns -1.
					while (i != -1 && j < length) {
						i = this.client.input.read(data, j, length - j);
						if (i > 0) {
							j += i;
							this.client.bytesReceived += j + 5;
							int k = SocketClient.getInstance().bytesReceived
									+ SocketClient.getInstance().bytesSent;
							// Whole and tenth kilobytes of total traffic: 2600 bytes gives
							// 2600/1024 = 2 and 552/102 = 5, so "2.5Kb".
							this.client.speedText = new StringBuffer().append(k / 1024).append(".").append((k % 1024)/102).append("Kb").toString();
							
						}

					}
					// The exception reaches the outer catch and ends the loop.
					if (j < length)
						throw new IOException("message truncated at " + j + " of " + length);

					// The body is decrypted only after it is fully read, continuing the key
					// position left by the two length bytes.
					if (this.client.encrypted)
						for (int k = 0; k < data.length; k++)
							data[k] = SocketClient.decrypt(this.client, data[k]);
					Packet message = new Packet(command, data);
					if (!SocketClient.isControlMessage(message))
						this.client.receivedCount++;
					new StringBuffer("nhan duoc cmd ").append(command).append(
							" o vi tri so ").append(this.client.receivedCount);
					Debug.trace();
					packet = message;
				}

				new StringBuffer("cmd message= ").append(packet.command);
				Debug.trace();
				if (packet == null)
					break;
				try {
					if (packet.command == -27)
						handleKeyExchange(packet);
					else if (packet.command == -127)
						this.handleSyncMessage(packet);
					else {
						this.client.listener.onMessage(packet);
						// Setting both times to now makes checkTimeout compute zero idle seconds.
						this.client.lastActivityTime = this.client.lastInputTime = System
								.currentTimeMillis();
						this.client.idleSeconds = 0;
					}
				} catch (Exception exception) {
					// A handler failure is printed, and the loop goes on with the next frame.
					exception.printStackTrace();
				}
			}
		} catch (Exception ex2) {

		}
		if (this.client.connected) {
			if (this.client.listener != null) {
				// More than 500 ms after lastConnectTime counts as a dropped session, and sooner
				// counts as a failed connect; either is reported only while synced is false.
				if (System.currentTimeMillis() - this.client.lastConnectTime > 500L) {
					if (!this.client.synced) {
						this.client.listener.onDisconnected();
					}
					// Restarting lastSyncTime makes checkTimeout wait a full five seconds before
					// its reconnect attempt.
					this.client.lastSyncTime = (this.client.lastTickTime = System
							.currentTimeMillis());
					this.client.elapsedSeconds = 0;
				} else if (!this.client.synced)
					this.client.listener.onConnectFailed();
				this.client.syncing = false;
			}
			if (SocketClient.getKeepAlive(this.client) != null) {
				SocketClient.closeConnection(this.client);
			}
		}
	}

	/**
	 * Reads exactly length bytes in chunks of at most 4096, so a large declared length is not
	 * allocated up front. A negative length or an early end of stream throws IOException; a length
	 * of 0 returns an empty array.
	 */
	private static byte[] readPayload(final DataInputStream in, final int length) throws IOException {
		if (length < 0) {
			throw new IOException("invalid length " + length);
		}
		final byte[] buffer = new byte[Math.min(length, 4096)];
		final ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
		int i = 0;
		int j = 0;
		while (i != -1 && j < length) {
			i = in.read(buffer, 0, Math.min(buffer.length, length - j));
			if (i > 0) {
				out.write(buffer, 0, i);
				j += i;
			}
		}
		if (j < length) {
			throw new IOException("message truncated at " + j + " of " + length);
		}
		return out.toByteArray();
	}

	/**
	 * Acts on the server's status byte for a resume attempt. 0 rejects the session and closes the
	 * socket, 1 accepts it and replays what the server lacks, and 2 clears counters and the buffer
	 * for a fresh start.
	 */
	private void handleSyncMessage(final Packet packet) {
		try {
			final byte status = packet.getReader().readByte();
			System.out.println(new StringBuffer("dong bo du lieu r= ")
					.append(status).toString());
			if (status == 0) {
				this.client.synced = false;
				if (System.currentTimeMillis()
						- this.client.lastConnectTime > 500L) {
					this.client.listener.onDisconnected();
				} else {
					this.client.listener.onConnectFailed();
				}
				this.client.onClosed();
			}
			if (status == 1) {
				for (int i = 0; i < this.client.sendBuffer.size(); i++) {
					Packet saved = (Packet) this.client.sendBuffer
							.elementAt(i);
					System.out.println(new StringBuffer("mss luu lai = ")
							.append(saved.command).toString());
				}
				this.client.synced = true;
				int serverReceived = packet.getReader().readInt();
				int serverSent = packet.getReader().readInt();
				System.out
						.println(new StringBuffer(" 1 ..... sv nhan duoc ")
								.append(serverReceived).append(" server tra ve ")
								.append(serverSent).toString());
				System.out
						.println(" 2 ..... client send len "
								+ this.client.sentCount
								+ " client nhan duoc "
								+ this.client.receivedCount);
				if (serverReceived != this.client.sentCount) {
					// sendBuffer holds the most recent sends, oldest first. With 10 entries,
					// sentCount 25 and serverReceived 22, index = 10 - 3 = 7, which replays the
					// last three. It is clamped to 0 when more were lost than are buffered.
					int index = (this.client.sendBuffer.size() - (this.client.sentCount - serverReceived));
					if (index < 0) {
						index = 0;
					}
					System.out.println(new StringBuffer("index= ")
							.append(index).toString());
					this.client.resend(index);
				}
			}
			if (status == 2) {
				this.client.ready = true;
				this.client.receivedCount = 0;
				this.client.sentCount = 0;
				this.client.sendBuffer.removeAllElements();
			}
			System.out.println(new StringBuffer("reconnect ok=").append(
					this.client.synced).toString());
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * A keySize of 0 leaves the key and session untouched. Otherwise the key is read and
	 * encryption turns on. The session string replaces the stored one only when no resync is under
	 * way, so a reconnect keeps the old session to resume with the mode-0 request below.
	 */
	private void handleKeyExchange(final Packet packet) throws IOException {
		final byte keySize = packet.getReader().readByte();
		System.out.println(new StringBuffer("keysize= ").append(keySize)
				.toString());
		if (keySize != 0) {
			this.client.key = new byte[keySize];
			for (int i = 0; i < keySize; ++i) {
				this.client.key[i] = packet.getReader().readByte();
			}
			// each key byte is chained with the one before it
			for (int j = 0; j < this.client.key.length - 1; ++j) {
				final byte[] array = this.client.key;
				final int n = j + 1;
				// Example: key 01 02 04 becomes 01 03 07.
				array[n] ^= this.client.key[j];
			}
			this.client.encrypted = true;
			final String newSession = packet.getReader().readUTF();
			if (!this.client.syncing) {
				this.client.session = newSession;
			}
		}
		if (this.client.syncing) {
			this.client.sendSessionRequest((byte) 0);
		}
	}
}

/*
 * Reads framed packets from the client's input stream in a loop for as long as the client stays
 * connected, decrypting with the shared rolling key when encryption is on. A -27 packet installs
 * the key and session, a -127 packet drives resynchronisation and replay of pending packets, and
 * every other packet goes to the listener and resets the idle timers. When the loop ends through
 * any exception while the client still counts as connected, the listener hears of a disconnect or
 * failed connect and the connection is closed.
 */
package game4;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

public final class MessageReader implements Runnable {
	private SocketClient client;

	MessageReader(SocketClient client) {
		this.client = client;
	}

	public final void run() {
		try {
			while (client.connected) {
				byte id = this.client.input.readByte();
				if (this.client.encrypted) {
					id = SocketClient.decrypt(this.client, id);
				}
				Packet message;
				// For these five commands only the command byte passes through decrypt, so the
				// read key index moves once; the 4-byte length and the body are read as plain
				// bytes.
				if (id == -120 || id == -31 || id == -41 || id == -60 || id == -92) {
					// these commands carry a 4-byte length and a payload that is not decrypted
					int size = this.client.input.readInt();
					byte[] data = readPayload(size);
					this.client.bytesReceived += data.length + 5;
					message = new Packet(id, data);
					if (!SocketClient.isControlCommand(message)) {
						this.client.receivedCount++;
					}
					Debug.trace();
				} else {
					int size;
					if (this.client.encrypted) {
						byte byte0 = this.client.input.readByte();
						byte byte1 = this.client.input.readByte();
						// Both length bytes are decrypted in stream order, high byte first,
						// keeping the key index aligned with the sender; e.g. decrypted 0x01 and
						// 0x2C give a size of 300.
						size = (SocketClient.decrypt(this.client, byte0) & 0xff) << 8 | SocketClient
								.decrypt(this.client, byte1) & 0xff;
					} else {
						size = this.client.input.readUnsignedShort();
					}
					byte[] data = new byte[size];
					int b = 0;
					int i = 0;
					// read may return fewer bytes than asked for, so this loops until size bytes
					// have arrived or the stream reports -1.
					while (b != -1 && i < size) {
						if ((b = this.client.input.read(data, i, size - i)) > 0) {
							i += b;
							this.client.bytesReceived += i + 5;
							int c = SocketClient.getInstance().bytesReceived
									+ SocketClient.getInstance().bytesSent;
							// c/1024 gives whole kilobytes and c%1024/102 one tenths digit; e.g.
							// c=2600 gives 2 and 552/102=5, so "2.5Kb".
							this.client.statusText = new StringBuffer(String
									.valueOf(c / 1024)).append(".").append(
									c % 1024 / 102).append("Kb").toString();

						}
					}
					// A -1 before size bytes means the stream ended mid-frame; the exception
					// leaves the loop and reaches the disconnect handling below.
					if (i < size) {
						throw new EOFException();
					}
					// The body is decrypted only once it is complete, byte by byte, so the key
					// index advances exactly size times and in order.
					if (this.client.encrypted) {
						for (int j = 0; j < data.length; j++) {
							data[j] = SocketClient.decrypt(this.client, data[j]);
						}

					}
					message = new Packet(id, data);
					if (!SocketClient.isControlCommand(message)) {
						this.client.receivedCount++;
					}
					Debug.trace();
				}
				Debug.trace();
				if (message != null) {
					// A failure while handling one packet is printed and swallowed so the read
					// loop keeps running.
					try {
						if (message.command == -27) {
							handleKeyExchange(message);
						} else {
							if(message.command == -127)
							{
								handleSyncReply(message);
							}
							else
							{
								this.client.listener.onMessage(message);
								this.client.connectTime = this.client.lastActivityTime = System
										.currentTimeMillis();
								this.client.idleSeconds = 0;
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					break;
				}
			}
		} catch (Exception e) {
		}
		// If the link ends more than 500 ms after lastErrorTime, it is reported as a disconnect; a
		// closer end is reported as a failed connect. The listener is told only while synced is
		// false.
		if (this.client.connected) {
			if (this.client.listener != null) {
				if (System.currentTimeMillis() - this.client.lastErrorTime > 500L) {
					if (!this.client.synced)
						this.client.listener.onDisconnected();
					this.client.lastPingTime = this.client.lastCheckTime = System
							.currentTimeMillis();
					this.client.elapsedSeconds = 0;
				} else {
					if (!this.client.synced)
						this.client.listener.onConnectFailed();
				}
				this.client.resyncing = false;
			}
			if (SocketClient.getHeartbeat(client) != null) {
				SocketClient.closeFor(this.client);
			}
		}

	}

	/**
	 * Reads exactly size bytes in chunks of at most 4096, so a large declared length grows the
	 * buffer only as data actually arrives. A negative length is rejected, and an early end of
	 * stream raises EOFException.
	 */
	private byte[] readPayload(int size) throws IOException {
		if (size < 0) {
			throw new IOException("Invalid payload length " + size);
		}
		int chunkSize = Math.min(size, 4096);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int i = 0;
		while (i < size) {
			int b = this.client.input.read(chunk, 0, Math.min(chunk.length, size - i));
			if (b == -1) {
				throw new EOFException();
			}
			out.write(chunk, 0, b);
			i += b;
		}
		return out.toByteArray();
	}

	/**
	 * Status byte 0 drops the sync, reports the loss and closes the connection. Status 1 compares
	 * the server's received count with sentCount and replays the tail of pendingMessages. Status 2
	 * clears both counters and the queue and re-enables sending.
	 */
	private void handleSyncReply(Packet data) {
		try {
			byte b = data.reader().readByte();
			System.out.println("dong bo du lieu r= " + b);
			if (b == 0) {
				this.client.synced = false;
				if (System.currentTimeMillis() - this.client.lastErrorTime > 500L)
					this.client.listener.onDisconnected();
				else
					this.client.listener.onConnectFailed();
				this.client.onClose();
			}
			if (b == 1) {
				for (int j = 0; j < client.pendingMessages.size(); j++) {
					Packet pac = (Packet) client.pendingMessages.elementAt(j);

					System.out.println("mss luu lai = " + pac.command);
				}

				this.client.synced = true;
				// nhan thong tin
				 		int re = data.reader().readInt();
				 		int se = data.reader().readInt();
				System.out.println(" 1 ..... sv nhan duoc " + re
						+ " server tra ve " + se);
				System.out.println(" 2 ..... client send len " +this.client.sentCount
						+ " client nhan duoc " + this.client.receivedCount);
				if (re != this.client.sentCount) {
					// Counts back from the end of the queue to the first packet the server lacks;
					// e.g. 10 queued, sentCount 10, re 7 gives index 7, so the last three are
					// resent. It is clamped to 0 when more were lost than the queue still holds.
					int index = this.client.pendingMessages.size()
							- (this.client.sentCount - re);
					if(index<0)
						index = 0;
					System.out.println("index= " + index);
					// gui lai tu vi tri do
					this.client.resendFrom(index);
				}
			}
			// dong bo thanh cong
			if (b == 2) {
				// gui duoc xoa bo thong tin dong bo
				this.client.sendable = true;
				this.client.receivedCount = 0;
				this.client.sentCount = 0;
				this.client.pendingMessages.removeAllElements();
			}
			System.out.println("reconnect ok=" + this.client.synced);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chains the key so that each byte is XORed with the already chained byte before it; e.g. raw
	 * 1,2,4 becomes 1,3,7. A zero length leaves the key and the encryption flag unchanged. The
	 * session string is stored only outside a resync, so a resync keeps the session it presents.
	 */
	private void handleKeyExchange(Packet br) throws IOException {
		byte keysize = br.reader().readByte();
		System.out.println("keysize= " + keysize);
		//sen khoa ma hoa
		if (keysize != 0) {
			this.client.key = new byte[keysize];
			for (int i = 0; i < keysize; i++) {
				this.client.key[i] = br.reader().readByte();
			}
			for (int i = 0; i < this.client.key.length - 1; i++) {
				this.client.key[i + 1] ^= this.client.key[i];
			}
			this.client.encrypted = true;
			String s = br.reader().readUTF();
			if(!this.client.resyncing)
				this.client.session = s;
		}
		// neu dang dong bo
		// gui thong tin yeu cau dong bo
		if (this.client.resyncing) {
			// During a resync, status 0 sends the stored session with the send and receive counts.
			this.client.sendSession((byte) 0);
		}

	}
}

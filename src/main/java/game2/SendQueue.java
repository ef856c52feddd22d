package game2;

import java.util.Vector;

/**
 * The outgoing queue of Settings. send() puts packets here; the thread that ConnectTask starts
 * for each connection writes them in order while the connection is up, once the key has come
 * (Settings.encrypted: writeMessage and MessageReader XOR from then on, so no frame is written
 * while the key is being taken in) and while sending is allowed (Settings.active is off while a
 * lost session is being resumed). Each packet the server keeps
 * count of (all but -27, -127, -102) adds one to sentCount, which the -127 resume compares.
 */
public final class SendQueue implements Runnable {
	private final Settings client;
	private final Vector packets = new Vector();

	SendQueue(Settings client) {
		this.client = client;
	}

	public final void enqueue(Packet packet) {
		// Vector's own methods are synchronized, so adding needs no extra lock.
		this.packets.addElement(packet);
	}

	private Packet next() {
		// Holding the lock keeps reading and removing the head a single step.
		synchronized (this.packets) {
			if (this.packets.size() == 0)
				return null;
			Packet packet = (Packet) this.packets.elementAt(0);
			this.packets.removeElementAt(0);
			return packet;
		}
	}

	public final void run() {
		// The loop ends when the connection drops; packets still queued stay in the vector.
		while (this.client.connected) {
			try {
				if (this.client.active && this.client.encrypted) {
					Packet packet;
					// All queued packets are written before sleeping; connected is checked before
					// each one.
					while (this.client.connected && (packet = next()) != null) {
						Settings.writeMessageTo(this.client, packet);
						if (!Settings.isControlMessage(packet))
							this.client.sentCount++;
					}
				}
				// Polls every 10 ms while idle, inactive or waiting for the key.
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

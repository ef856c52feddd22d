/*
 * Stand-in for the game server (the real server is not part of this project).
 * GameServer: the loopback listener, the sessions and the timer; main class of the stand-in.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens on 127.0.0.1 only, one thread per client. Every request and timer task runs under the
 * server's lock, so the game state needs no other locking.
 *
 * <pre>
 * java -cp target/classes stubserver.GameServer [port] [dataDir]
 *   port:    default -Dstubserver.port, then "port" in config.txt, then 19150 (0 = any free port)
 *   dataDir: default -Dstubserver.data, then stubs/data found from the working directory up
 * </pre>
 * In-process use: {@code GameServer s = new GameServer(); int port = s.start(0); ... s.stop();}
 * -Dstubserver.quiet=true stops the one-line log of each request.
 */
public final class GameServer {
	public static final int DEFAULT_PORT = 19150;
	/** A session whose socket is gone is kept this long for a -127 resume. */
	static final long RESUME_MS = 30000;

	final Data data;
	final Handler handler;
	final Random rnd = new Random();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	private final List<Conn> conns = new ArrayList<Conn>();
	private ServerSocket serverSocket;
	private Timer timer;
	private volatile boolean running;

	/** Loads the data files from the default data directory. */
	public GameServer() throws IOException {
		this(Data.locate(null));
	}

	public GameServer(File dataDir) throws IOException {
		if (!new File(dataDir, "config.txt").isFile())
			throw new IOException("no stand-in server data in " + dataDir.getAbsolutePath());
		data = new Data(dataDir);
		handler = new Handler(this);
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		GameServer s = new GameServer(Data.locate(args.length > 1 ? args[1] : null));
		int port = Data.parseInt(System.getProperty("stubserver.port"), s.data.cfg("port", DEFAULT_PORT));
		if (args.length > 0)
			port = Integer.parseInt(args[0]);
		port = s.start(port);
		log("stand-in game server on 127.0.0.1:" + port + ", data " + s.data.dir.getAbsolutePath());
		// the listener threads are daemons (for in-process use): keep the process up while it runs
		while (s.getPort() != -1)
			Thread.sleep(1000);
	}

	/** Binds 127.0.0.1:port (0 = any free port) and starts accepting; returns the bound port. */
	public synchronized int start(int port) throws IOException {
		if (running)
			return serverSocket.getLocalPort();
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		running = true;
		timer = new Timer("stubserver-timer", true);
		timer.schedule(new TimerTask() {
			public void run() {
				sweep();
			}
		}, 5000, 5000);
		Thread t = new Thread(new Runnable() {
			public void run() {
				accept();
			}
		}, "stubserver-accept");
		t.setDaemon(true);
		t.start();
		return serverSocket.getLocalPort();
	}

	/** Closes the listener and every client socket. */
	public void stop() {
		List<Conn> open;
		synchronized (this) {
			if (!running)
				return;
			running = false;
			timer.cancel();
			try {
				serverSocket.close();
			} catch (IOException e) {
				// closing anyway
			}
			open = new ArrayList<Conn>(conns);
		}
		for (Conn c : open)
			c.close();
	}

	public synchronized int getPort() {
		return running ? serverSocket.getLocalPort() : -1;
	}

	private void accept() {
		while (running) {
			try {
				Socket s = serverSocket.accept();
				Conn c = new Conn(this, s);
				onOpen(c);
				Thread t = new Thread(c, "stubserver-client-" + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (SocketException e) {
				break;
			} catch (IOException e) {
				log("accept: " + e);
			}
		}
	}

	/** A new socket gets a new session; its key goes out when the client asks for it (-27). */
	private synchronized void onOpen(Conn c) throws IOException {
		Session s = new Session(newSessionId());
		s.conn = c;
		c.session = s;
		sessions.put(s.id, s);
		conns.add(c);
	}

	synchronized void onFrame(Conn c, int cmd, byte[] body) {
		Session s = c.session;
		if (!Conn.isControl(cmd)) {
			s.received++;
			if (s.resyncAt >= 0 && s.received >= s.resyncAt)
				s.resumeDone();
		}
		if (!Boolean.getBoolean("stubserver.quiet"))
			log("<< " + cmd + " len " + body.length + (s.account != null ? " from " + s.account.user : ""));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		try {
			if (cmd == -27)
				c.sendKey(data.cfg("keyLength", 6), s.id, rnd);
			else if (cmd == -127)
				resume(c, in);
			else
				handler.handle(c.session, cmd, in, body.length);
		} catch (IOException e) {
			log("short request " + cmd + ": " + e);
		} catch (RuntimeException e) {
			log("request " + cmd + " failed: " + e);
			e.printStackTrace();
		}
	}

	synchronized void onClose(Conn c) {
		conns.remove(c);
		Session s = c.session;
		if (s != null && s.conn == c) {
			s.conn = null;
			s.detachedAt = System.currentTimeMillis();
		}
	}

	/**
	 * -127 [0][UTF sessionId][int clientSent][int clientReceived] after a reconnect. Unknown
	 * session: [0] (refused). Otherwise the socket joins the old session, the replies the client
	 * missed go out again, and then [2] if the server got all the client sent, else
	 * [1][int serverReceived][int serverSent] and [2] once the client's resends are in.
	 */
	private void resume(Conn c, DataInputStream in) throws IOException {
		if (in.readByte() != 0)
			return;
		String sid = in.readUTF();
		int clientSent = in.readInt();
		int clientReceived = in.readInt();
		Session old = sessions.get(sid);
		Session fresh = c.session;
		if (old == null || old == fresh) {
			c.send(new Msg(-127).b(old == null ? 0 : 2));
			return;
		}
		sessions.remove(fresh.id);
		if (old.conn != null && old.conn != c)
			old.conn.close();
		old.conn = c;
		old.detachedAt = 0;
		c.session = old;
		int missed = Math.min(old.sent - clientReceived, old.history.size());
		for (int i = old.history.size() - Math.max(missed, 0); i < old.history.size(); i++)
			c.send(old.history.get(i));
		if (old.received == clientSent) {
			old.resumeDone();
		} else {
			c.send(new Msg(-127).b(1).i(old.received).i(old.sent));
			old.resyncAt = clientSent;
		}
	}

	/**
	 * Drops sessions whose socket has been gone longer than RESUME_MS, and sends every socket an
	 * empty -102: the client counts a session silent for 15 s as lost (Settings.checkConnection),
	 * and ignores -102 (a control message, counted by neither side).
	 */
	private synchronized void sweep() {
		for (Conn c : conns)
			c.send(new Msg(-102));
		long now = System.currentTimeMillis();
		for (Iterator<Session> it = sessions.values().iterator(); it.hasNext();) {
			Session s = it.next();
			if (s.conn == null && s.detachedAt > 0 && now - s.detachedAt > RESUME_MS) {
				it.remove();
				handler.logout(s);
			}
		}
	}

	/** Runs a task under the server lock after ms milliseconds (skipped once stopped). */
	void later(long ms, final Runnable r) {
		if (!running)
			return;
		timer.schedule(new TimerTask() {
			public void run() {
				synchronized (GameServer.this) {
					if (running)
						r.run();
				}
			}
		}, ms);
	}

	private String newSessionId() {
		return Long.toHexString(rnd.nextLong() & 0x7FFFFFFFFFFFFFFFL);
	}

	static void log(String s) {
		System.out.println("[stubserver] " + s);
	}
}

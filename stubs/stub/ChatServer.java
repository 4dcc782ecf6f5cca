/*
 * Stand-in for the company chat server, which can't be had here. It serves the company of a plain
 * data file (stubs/company.txt) on loopback, in the app's own wire format: one <JoyIM> document a
 * frame, each frame a four-byte length and that many bytes of UTF-8, as com.garvazo.qtim.message.Client
 * frames them. Logins, contacts, messages, follows and contact backups are handled for real, in memory.
 */
package stub;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChatServer {

	/** One line of the data file: depart, user or group, then its fields. */
	private final List<String[]> departs = new ArrayList<String[]>();
	private final Map<Integer, String[]> users = new LinkedHashMap<Integer, String[]>();
	private final Map<Integer, String[]> groups = new LinkedHashMap<Integer, String[]>();

	private final Map<Integer, Connection> online = new HashMap<Integer, Connection>();
	private final Map<Integer, Set<Integer>> followers = new HashMap<Integer, Set<Integer>>();
	private final Map<Integer, List<Map<String, String>>> backups = new HashMap<Integer, List<Map<String, String>>>();
	private final Map<Integer, List<String>> pending = new HashMap<Integer, List<String>>();

	public ChatServer(int port, File data) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(data), "UTF-8"));
		for (String line; (line = reader.readLine()) != null;) {
			String[] f = line.trim().split("\\|");
			if (f[0].equals("depart")) {
				departs.add(f);
			} else if (f[0].equals("user")) {
				users.put(Integer.valueOf(f[1]), f);
			} else if (f[0].equals("group")) {
				groups.put(Integer.valueOf(f[1]), f);
			}
		}
		reader.close();
		final ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread("ChatServer") {
			public void run() {
				try {
					while (true) {
						new Connection(serverSocket.accept()).start();
					}
				} catch (IOException e) {
					// closed
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	/** The user's id for a login name, or 0. */
	private int userId(String login) {
		for (String[] u : users.values()) {
			if (u[2].equals(login)) {
				return Integer.parseInt(u[1]);
			}
		}
		return 0;
	}

	private class Connection extends Thread {
		private final Socket socket;
		private DataOutputStream out;
		private int userId;

		Connection(Socket socket) {
			this.socket = socket;
			setDaemon(true);
		}

		public void run() {
			try {
				out = new DataOutputStream(socket.getOutputStream());
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] frame = new byte[in.readInt()];
					in.readFully(frame);
					if (frame.length > 0) {
						handle(this, frame);
					}
				}
			} catch (Exception e) {
				// the client went away
			}
			synchronized (ChatServer.this) {
				if (userId != 0 && online.get(userId) == this) {
					online.remove(userId);
					tellFollowers(userId, 0);
				}
			}
		}

		synchronized void send(String msg) {
			try {
				byte[] frame = msg.getBytes("UTF-8");
				out.writeInt(frame.length);
				out.write(frame);
				out.flush();
			} catch (IOException e) {
				// the client went away
			}
		}
	}

	private synchronized void handle(Connection c, byte[] frame) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(frame)).getDocumentElement();
		Map<String, String> req = new HashMap<String, String>();
		List<String> ids = new ArrayList<String>();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			req.put(n.getNodeName(), n.getTextContent());
			if (n.getNodeName().equals("list")) {
				NodeList items = ((Element) n).getElementsByTagName("id");
				for (int k = 0; k < items.getLength(); k++) {
					ids.add(items.item(k).getTextContent());
				}
			}
		}
		String cmd = req.get("cmd");
		if ("login".equals(cmd)) {
			login(c, req.get("userName"), req.get("userPsw"));
		} else if (c.userId == 0) {
			c.send(rsp(cmd, "<result>0</result><err>请先登录</err>"));
		} else if ("depart".equals(cmd)) {
			StringBuilder sb = new StringBuilder(ok(c));
			for (String[] d : departs) {
				sb.append("<depart><id>").append(d[1]).append("</id><name>").append(esc(d[2]))
						.append("</name><parentId>").append(d[3]).append("</parentId></depart>");
			}
			c.send(rsp(cmd, sb.toString()));
		} else if ("departMember".equals(cmd)) {
			StringBuilder sb = new StringBuilder(ok(c) + "<departID>" + req.get("departID") + "</departID><group>");
			for (String[] u : users.values()) {
				if (u[5].equals(req.get("departID"))) {
					sb.append(member("userID", u));
				}
			}
			c.send(rsp(cmd, sb.append("</group>").toString()));
		} else if ("group".equals(cmd)) {
			StringBuilder sb = new StringBuilder(ok(c) + "<list>");
			for (String[] g : groups.values()) {
				if (members(g).contains(c.userId)) {
					sb.append("<group><id>").append(g[1]).append("</id><name>").append(esc(g[2]))
							.append("</name><creatorID>").append(g[3]).append("</creatorID></group>");
				}
			}
			c.send(rsp(cmd, sb.append("</list>").toString()));
		} else if ("groupMember".equals(cmd)) {
			String[] g = groups.get(Integer.valueOf(req.get("groupID")));
			StringBuilder sb = new StringBuilder(ok(c) + "<groupID>" + req.get("groupID") + "</groupID><list>");
			if (g != null) {
				for (int id : members(g)) {
					sb.append(member("id", users.get(id)));
				}
			}
			c.send(rsp(cmd, sb.append("</list>").toString()));
		} else if ("sendMsg".equals(cmd)) {
			int to = Integer.parseInt(req.get("toID"));
			c.send(rsp(cmd, ok(c)));
			deliver(to, rsp("fetchMsg", "<sessionID>" + to + "</sessionID><result>1</result><list><item><time>" + now()
					+ "</time><from>" + c.userId + "</from><to>" + to + "</to><msg>" + esc(req.get("msg"))
					+ "</msg></item></list>"));
		} else if ("groupMsg".equals(cmd)) {
			String[] g = groups.get(Integer.valueOf(req.get("groupID")));
			c.send(rsp(cmd, ok(c)));
			for (int id : members(g)) {
				if (id != c.userId) {
					deliver(id, rsp("fetchGroupMsg", "<sessionID>" + id + "</sessionID><result>1</result><list><item><group>"
							+ esc(g[2]) + "</group><time>" + now() + "</time><userName>" + esc(users.get(c.userId)[4])
							+ "</userName><fromID>" + c.userId + "</fromID><groupId>" + g[1] + "</groupId><msg>"
							+ esc(req.get("msg")) + "</msg></item></list>"));
				}
			}
		} else if ("addTracked".equals(cmd)) {
			for (String id : ids) {
				Set<Integer> set = followers.get(Integer.valueOf(id));
				if (set == null) {
					followers.put(Integer.valueOf(id), set = new LinkedHashSet<Integer>());
				}
				set.add(c.userId);
			}
			c.send(rsp(cmd, ok(c)));
		} else if ("pushUserStatus".equals(cmd)) {
			c.send(rsp(cmd, ok(c)));
			tellFollowers(c.userId, "1".equals(req.get("status")) ? 1 : 0);
		} else if ("backupFriend".equals(cmd)) {
			List<Map<String, String>> kept = backups.get(c.userId);
			if (kept == null) {
				backups.put(c.userId, kept = new ArrayList<Map<String, String>>());
			}
			kept.add(req);
			c.send(rsp(cmd, ok(c)));
		} else if ("restoreFriend".equals(cmd)) {
			List<Map<String, String>> kept = backups.get(c.userId);
			for (int i = 0; kept != null && i < kept.size(); i++) {
				StringBuilder sb = new StringBuilder(ok(c));
				for (String key : new String[] { "userName", "mobile", "email", "company", "title", "job",
						"province", "region", "streetAddr", "postalCode" }) {
					String value = kept.get(i).get(key);
					sb.append("<").append(key).append(">").append(esc(value == null ? "" : value))
							.append("</").append(key).append(">");
				}
				c.send(rsp(cmd, sb.toString()));
			}
		} else if ("groupLeaveWord".equals(cmd)) {
			c.send(rsp(cmd, ok(c)));
		} else {
			c.send(rsp(cmd, "<result>0</result><err>unknown command</err>"));
		}
	}

	private void login(Connection c, String login, String md5) throws Exception {
		int id = userId(login);
		if (id == 0) {
			c.send(rsp("login", "<result>0</result><err>用户不存在</err>"));
			return;
		}
		String[] u = users.get(id);
		if (!md5Hex(u[3]).equals(md5)) {
			c.send(rsp("login", "<result>0</result><err>密码错误</err>"));
			return;
		}
		c.userId = id;
		online.put(id, c);
		c.send(rsp("login", "<result>1</result><sessionID>" + id + "</sessionID><userName>" + esc(login)
				+ "</userName><departId>" + u[5] + "</departId><nickName>" + esc(u[4])
				+ "</nickName><userSig></userSig>"));
		List<String> waiting = pending.remove(id);
		for (int i = 0; waiting != null && i < waiting.size(); i++) {
			c.send(waiting.get(i));
		}
		tellFollowers(id, 1);
	}

	/** Sends to the user's connection, or keeps the message until the user logs in. */
	private void deliver(int userId, String msg) {
		Connection to = online.get(userId);
		if (to != null) {
			to.send(msg);
		} else {
			List<String> waiting = pending.get(userId);
			if (waiting == null) {
				pending.put(userId, waiting = new ArrayList<String>());
			}
			waiting.add(msg);
		}
	}

	/** getTrackedFriend to each online follower of the user: 1 online, 0 offline. */
	private void tellFollowers(int userId, int status) {
		Set<Integer> set = followers.get(userId);
		for (int follower : set == null ? new LinkedHashSet<Integer>() : set) {
			Connection c = online.get(follower);
			if (c != null) {
				c.send(rsp("getTrackedFriend", ok(c) + "<list><item><userID>" + userId + "</userID><status>"
						+ status + "</status></item></list>"));
			}
		}
	}

	private List<Integer> members(String[] g) {
		List<Integer> list = new ArrayList<Integer>();
		for (String id : g[4].split(",")) {
			list.add(Integer.valueOf(id));
		}
		return list;
	}

	private String member(String idTag, String[] u) {
		return "<member><" + idTag + ">" + u[1] + "</" + idTag + "><nickName>" + esc(u[4]) + "</nickName></member>";
	}

	private static String ok(Connection c) {
		return "<sessionID>" + c.userId + "</sessionID><result>1</result>";
	}

	private static String rsp(String cmd, String body) {
		return "<JoyIM><type>rsp</type><cmd>" + esc(cmd) + "</cmd>" + body + "</JoyIM>";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String md5Hex(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

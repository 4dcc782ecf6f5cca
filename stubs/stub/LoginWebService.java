/*
 * Stand-in for the company's SOAP web service, which can't be had here. It answers the SOAP 1.1
 * userLogin call on loopback from the accounts of the data file the chat server stand-in serves
 * (stubs/company.txt): the request's userName and passWord properties are checked, and the
 * userLoginResponse's return is "1:<user id>:<nick name>" for a good account, "0:<reason>" otherwise.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class LoginWebService {

	private final HttpServer server;
	private final List<String> lines;

	public LoginWebService(int port, File data) throws IOException {
		lines = Files.readAllLines(data.toPath(), StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				int status = 200;
				String body;
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setNamespaceAware(true);
					Element call = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
							.getElementsByTagNameNS("*", "userLogin").item(0);
					body = "<ns:userLoginResponse xmlns:ns=\"" + call.getNamespaceURI() + "\"><return>"
							+ ChatServer.esc(login(text(call, "userName"), text(call, "passWord")))
							+ "</return></ns:userLoginResponse>";
				} catch (Exception e) {
					status = 500;
					body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + ChatServer.esc(String.valueOf(e))
							+ "</faultstring></soap:Fault>";
				}
				byte[] answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
						+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body + "</soap:Body></soap:Envelope>")
						.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
				exchange.sendResponseHeaders(status, answer.length);
				OutputStream os = exchange.getResponseBody();
				os.write(answer);
				os.close();
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void close() {
		server.stop(0);
	}

	private static String text(Element parent, String name) {
		return parent.getElementsByTagName(name).getLength() == 0 ? "" : parent.getElementsByTagName(name).item(0).getTextContent();
	}

	private String login(String name, String password) {
		for (String line : lines) {
			String[] f = line.split("\\|");
			if (f[0].equals("user") && f[2].equals(name)) {
				return f[3].equals(password) ? "1:" + f[1] + ":" + f[4] : "0:密码错误";
			}
		}
		return "0:用户不存在";
	}
}

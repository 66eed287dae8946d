/*
 * Runs one HttpServer whose single synchronized handler decodes each form field as JSON, sends
 * /process to process, which records the event and updates the in-memory activity, comment, poll,
 * device, badge and notification maps, and sends other paths to request, which reads a non-event
 * table parameter and answers from those maps. A null reply becomes status 404, a thrown exception
 * status 500 with its message, and a byte array is sent as it is while other replies go out as
 * JSON text. received copies the event list under the same lock.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zoho.acs.api.ConfManager;
import com.zoho.acs.common.AcsEvent;
import com.zoho.acs.common.AcsSecurityUtil;
import com.zoho.acs.common.AcsUtil;
import com.zoho.acs.common.JSONDataWraper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ACS server, its routing server and the PNS server, which are not to be had. It
 * speaks the wire form of the HttpConnection stand-in (each parameter JSON text in a form field,
 * JSON replies), keeps what it receives in memory and answers from that:
 * <ul>
 * <li>POST /process (parameter event): keeps the event and replies eventack, eventerror for an
 * unknown opr, eventrestore for a publish with restoreOND "true", or a notifyOnNoDevice callback
 * for a custom notification to a zuid with no device;
 * <li>POST /checkactivity, /getactivity, /view, /comments, /getpollstatus, /registeruns,
 * /unregisteruns, /addaccount, /removeaccount, /removeunsdevices, /getunsdevices, /getbadge,
 * /resetbadge, /getntfnlist: answered from what it holds;
 * <li>GET /getacd: the routing server's cluster, naming this server.
 * </ul>
 * Start it with main, on the localhost port that acs.usesanboxserver in conf/acsapi.properties
 * names, or without that setting on the routing server's port.
 */
public class AcsStandInServer
{
	private static final List<String> OPRS = Arrays.asList("mfo.publishactivity", "mfo.updateactivity", "mfo.updatelatitle",
			"mfo.shareactivity", "mfo.restoreactivity", "mfo.deleteactivity", "mfo.voteactivity", "mfo.setstaticpollvalue",
			"mfo.postcomment", "mfo.updatecomment", "mfo.deletecomment", "mfo.votecomment", "lfo.followactivity",
			"lfo.unfollowactivity", "lfo.addservicerule", "lfo.removeservicerule", "lfo.subserviceview", "lfo.unsubserviceview",
			"lfo.followuser", "lfo.unfollowuser", "lfo.addaptfilter", "lfo.removeaptfilter", "pengine.populatesrv", "nfe.markntfn",
			"cns.sendcustomnotification", "av.sendcustomnotification");

	private final HttpServer http;
	private final String self;
	private final List<AcsEvent> events = new ArrayList<AcsEvent>();
	private final Map<String, Hashtable> activities = new LinkedHashMap<String, Hashtable>();
	private final Map<String, List<Hashtable>> comments = new HashMap<String, List<Hashtable>>();
	// fdk/pollname -> user -> option, and fdk/pollname -> option -> static value
	private final Map<String, Map<String, String>> votes = new HashMap<String, Map<String, String>>();
	private final Map<String, Map<String, Object>> staticValues = new HashMap<String, Map<String, Object>>();
	// zuid -> insid -> device info
	private final Map<String, Map<String, Hashtable>> devices = new HashMap<String, Map<String, Hashtable>>();
	private final Map<String, Integer> badges = new HashMap<String, Integer>();
	private final Map<String, List<Hashtable>> notifications = new HashMap<String, List<Hashtable>>();

	public AcsStandInServer(int port) throws IOException
	{
		self = "localhost:" + port;
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static void main(String[] args) throws IOException
	{
		AcsStandInServer server = start();
		System.out.println("ACS stand-in server listening on " + server.self);
	}

	/**
	 * Starts a server on the port of acs.usesanboxserver, or without it on the routing server's.
	 */
	public static AcsStandInServer start() throws IOException
	{
		String server = ConfManager.getAcsServer() != null ? ConfManager.getAcsServer() : ConfManager.getRoutingServer();
		return new AcsStandInServer(Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)));
	}

	public void stop()
	{
		http.stop(0);
	}

	/**
	 * The events received so far, oldest first.
	 */
	public synchronized List<AcsEvent> received()
	{
		return new ArrayList<AcsEvent>(events);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String form = exchange.getRequestMethod().equals("GET") ? exchange.getRequestURI().getRawQuery()
				: new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Hashtable params = new Hashtable();
		for (String field : form == null ? new String[0] : form.split("&"))
		{
			String[] pair = field.split("=", 2);
			params.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
					JSONDataWraper.getObject(URLDecoder.decode(pair[1], StandardCharsets.UTF_8)));
		}
		AcsEvent event = params.get("event") == null ? new AcsEvent() : new AcsEvent((Hashtable) params.get("event"));
		System.out.println("stand-in <- " + path + (path.equals("/process") ? " " + event.getOpr() : "") + " reqid=" + event.getHeader("reqid"));
		int status = 200;
		Object reply;
		try
		{
			reply = path.equals("/process") ? process(event) : request(path, params);
		}
		catch (Exception e)
		{
			status = 500;
			reply = "" + e.getMessage();
		}
		if (reply == null)
		{
			status = 404;
		}
		byte[] body = reply instanceof byte[] ? (byte[]) reply : JSONDataWraper.getString(reply).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	private Hashtable process(AcsEvent event) throws Exception
	{
		events.add(event);
		String opr = event.getOpr();
		Hashtable reply = new Hashtable();
		if (event.getHeader("reqid") != null)
		{
			reply.put("reqid", event.getHeader("reqid"));
		}
		reply.put("opr", "eventack");
		if (!OPRS.contains(opr))
		{
			reply.put("opr", "eventerror");
			reply.put("error", table("code", "unknownopr", "message", "unknown opr " + opr));
		}
		else if (opr.equals("mfo.publishactivity") && "true".equals(event.getHeader("restoreOND")))
		{
			// the activity is asked for on demand, and held once it is restored
			Hashtable activity = (Hashtable) event.getData("data");
			AcsEvent fevt = new AcsEvent();
			fevt.setOpr(opr);
			fevt.putHeader("actType", activity.get("type"));
			fevt.putHeader("fdk", activity.get("fdk"));
			fevt.putHeader("evctime", event.getHeader("evctime"));
			fevt.putData("activity", activity);
			reply.put("opr", "eventrestore");
			reply.put("fevt", fevt.wrap());
		}
		else if (opr.matches("mfo.(publish|update|share)activity|mfo.updatelatitle"))
		{
			Hashtable activity = (Hashtable) event.getData("data");
			activities.put((String) activity.get("fdk"), activity);
			Hashtable mention = (Hashtable) activity.get("unsNtfnMention");
			if (opr.equals("mfo.publishactivity") && mention != null)
			{
				// each auto follower it names gets a mention notification
				for (String user : ((String) activity.get("afusers")).split(","))
				{
					notificationsOf(user.split(":")[0]).add(notification((String) activity.get("fdk"), (String) mention.get("msg"), "true"));
				}
			}
		}
		else if (opr.equals("mfo.restoreactivity"))
		{
			for (Object restored : (List) event.getData("rlist"))
			{
				Hashtable activity = (Hashtable) ((Hashtable) restored).get("activity");
				activities.put((String) activity.get("fdk"), activity);
				for (Object comment : (List) ((Hashtable) restored).getOrDefault("comments", new ArrayList()))
				{
					commentsOf((String) activity.get("fdk")).add((Hashtable) ((Hashtable) comment).get("comment"));
				}
			}
		}
		else if (opr.equals("mfo.deleteactivity"))
		{
			activities.keySet().removeAll(keys(event, "fdk", "fdkList"));
		}
		else if (opr.equals("mfo.postcomment"))
		{
			commentsOf((String) event.getData("fdk")).add((Hashtable) event.getData("data"));
		}
		else if (opr.equals("mfo.updatecomment"))
		{
			List<Hashtable> held = commentsOf((String) event.getData("fdk"));
			held.removeIf(c -> c.get("fdk").equals(event.getData("cfdk")));
			held.add((Hashtable) event.getData("data"));
		}
		else if (opr.equals("mfo.deletecomment"))
		{
			List<String> cfdks = keys(event, "cfdk", "cfdkList");
			commentsOf((String) event.getData("fdk")).removeIf(c -> cfdks.contains(c.get("fdk")));
		}
		else if (opr.equals("mfo.voteactivity"))
		{
			votes.computeIfAbsent(event.getData("fdk") + "/" + event.getData("pollname"), k -> new HashMap<String, String>())
					.put((String) event.getData("user"), (String) event.getData("option"));
		}
		else if (opr.equals("mfo.setstaticpollvalue"))
		{
			staticValues.computeIfAbsent(event.getData("fdk") + "/" + event.getData("pollname"), k -> new HashMap<String, Object>())
					.put((String) event.getData("option"), Long.parseLong((String) event.getData("value")));
		}
		else if (opr.equals("nfe.markntfn"))
		{
			List<Object> tuuids = new ArrayList<Object>();
			for (Object marked : (List) event.getData("data"))
			{
				tuuids.add(((Hashtable) marked).get("tuuid"));
			}
			boolean read = event.getData("type").equals("READ");
			for (Hashtable ntfn : notificationsOf(((String) event.getData("user")).split(":")[0]))
			{
				if (tuuids.contains(ntfn.get("tuuid")))
				{
					ntfn.put(read ? "read" : "flagged", read ? "true" : event.getData("isflag"));
				}
			}
		}
		else if (opr.endsWith(".sendcustomnotification"))
		{
			String zuid = (String) event.getData("zuid");
			int badge = event.getData("badge") != null ? Integer.parseInt((String) event.getData("badge")) : badges.getOrDefault(zuid, 0);
			if (event.getData("badgeincr") != null)
			{
				badge += Integer.parseInt((String) event.getData("badgeincr"));
			}
			badges.put(zuid, badge);
			for (Object push : (List) event.getData("unsPushList") == null ? new ArrayList() : (List) event.getData("unsPushList"))
			{
				notificationsOf(zuid).add(notification(null, (String) ((Hashtable) push).get("msg"), "false"));
			}
			if (devices.getOrDefault(zuid, new HashMap<String, Hashtable>()).isEmpty())
			{
				reply.put("opr", "callback");
				reply.put("cbOpr", "notifyOnNoDevice");
				reply.put("cbData", table("user", zuid));
			}
		}
		return reply;
	}

	private Object request(String path, Hashtable params) throws Exception
	{
		// the request's own parameter, beside its event
		Hashtable info = new Hashtable();
		for (Object name : params.keySet())
		{
			if (!name.equals("event") && params.get(name) instanceof Hashtable)
			{
				info = (Hashtable) params.get(name);
			}
		}
		String zuid = (String) info.get("zuid");
		switch (path)
		{
		case "/getacd":
			return table("cur", table("version", "1", "servers", new ArrayList<String>(List.of(self))));
		case "/checkactivity":
			Hashtable exist = new Hashtable();
			for (Object fdk : (List) info.get("actfdklist"))
			{
				exist.put(fdk, activities.containsKey(fdk));
			}
			return exist;
		case "/getactivity":
			return activities.getOrDefault(info.get("fdk"), new Hashtable());
		case "/view":
			return view(info);
		case "/comments":
			List<Hashtable> held = commentsOf((String) info.get("fdk"));
			// start, the fdk of a held comment, gives the comments after it
			int from = held.stream().map(c -> c.get("fdk")).toList().indexOf(info.get("start")) + 1;
			return table("fdk", info.get("fdk"), "comments",
					new ArrayList<Hashtable>(held.subList(from, Math.min(held.size(), from + Integer.parseInt((String) info.get("count"))))));
		case "/getpollstatus":
			return pollStatus(info);
		case "/registeruns":
			for (Object entry : ((Hashtable) info.get("zuidsHash")).entrySet())
			{
				Map.Entry<String, Hashtable> device = (Map.Entry<String, Hashtable>) entry;
				devicesOf(device.getKey()).put(insid(device.getValue()), device.getValue());
			}
			return "success";
		case "/removeaccount":
			boolean removed = false;
			for (Object entry : ((Hashtable) info.get("zuidsHash")).entrySet())
			{
				Map.Entry<String, Hashtable> device = (Map.Entry<String, Hashtable>) entry;
				removed |= devicesOf(device.getKey()).remove(insid(device.getValue())) != null;
			}
			return removed ? "success" : "nodevice";
		case "/unregisteruns":
			return devicesOf(zuid).remove(insid((Hashtable) info.get("deviceInfo"))) != null ? "success" : "nodevice";
		case "/removeunsdevices":
			return devicesOf(zuid).remove(info.get("insid")) != null ? "success" : "nodevice";
		case "/addaccount":
			String insid = insid((Hashtable) info.get("oldDeviceInfo"));
			if (!devicesOf((String) info.get("oldZuid")).containsKey(insid))
			{
				return "nodevice";
			}
			devicesOf((String) info.get("newZuid")).put(insid, (Hashtable) info.get("newDeviceInfo"));
			return "success";
		case "/getunsdevices":
			return new ArrayList<Hashtable>(devicesOf(zuid).values());
		case "/getbadge":
			return table("zuid", zuid, "nfchannel", info.get("nfchannel"), "badge", badges.getOrDefault(zuid, 0));
		case "/resetbadge":
			badges.put(zuid, 0);
			return table("zuid", zuid, "nfchannel", info.get("nfchannel"), "badge", 0);
		case "/getntfnlist":
			List<Hashtable> list = new ArrayList<Hashtable>();
			for (Hashtable ntfn : notificationsOf(zuid))
			{
				if ((!"true".equals(info.get("isFlaged")) || "true".equals(ntfn.get("flagged")))
						&& (!"true".equals(info.get("isMentioned")) || "true".equals(ntfn.get("mentioned")))
						&& list.size() < Integer.parseInt((String) info.get("count")))
				{
					list.add(ntfn);
				}
			}
			return table("zuid", zuid, "notifications", list);
		default:
			return null;
		}
	}

	/**
	 * The held activities of the lrk that the decrypted view key names, newest first: those older
	 * than start (getMore's more key) and newer than end (autoCorrect's sequence key), then count
	 * of them. The plain reply's more key is the time of the last one given, when older remain.
	 */
	private Object view(Hashtable info) throws Exception
	{
		String key = AcsSecurityUtil.decrypt((String) info.get("viewKey"));
		String lrk = key.substring(key.indexOf('-', key.indexOf('$')) + 1).split("/")[0];
		long start = Long.parseLong((String) info.getOrDefault("start", "" + Long.MAX_VALUE));
		long end = Long.parseLong((String) info.getOrDefault("end", "" + Long.MIN_VALUE));
		List<Hashtable> found = new ArrayList<Hashtable>();
		for (Hashtable activity : activities.values())
		{
			if (lrk.equals(activity.get("lrk")) && time(activity) < start && time(activity) > end)
			{
				found.add(activity);
			}
		}
		found.sort(Comparator.comparing(AcsStandInServer::time).reversed());
		int count = Integer.parseInt((String) info.get("count"));
		List<Hashtable> page = new ArrayList<Hashtable>(found.subList(0, Math.min(found.size(), count)));
		if (!"true".equals(info.get("progressive")))
		{
			Hashtable reply = table("activities", page);
			if (!page.isEmpty() && found.size() > page.size())
			{
				reply.put("more", page.get(page.size() - 1).get("time"));
			}
			return reply;
		}
		// the stream form: one activity a line
		StringBuilder lines = new StringBuilder();
		for (Hashtable activity : page)
		{
			lines.append(JSONDataWraper.getString(activity)).append('\n');
		}
		return lines.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Votes per option of the poll: the options of the held activity, static values over them,
	 * then each user's latest vote.
	 */
	private Hashtable pollStatus(Hashtable info)
	{
		String poll = info.get("fdk") + "/" + info.get("pollName");
		Hashtable status = new Hashtable();
		Hashtable activity = activities.getOrDefault(info.get("fdk"), new Hashtable());
		for (String kind : new String[] { "poll", "staticpoll" })
		{
			Hashtable polls = (Hashtable) activity.getOrDefault(kind, new Hashtable());
			for (Object option : (List) polls.getOrDefault(info.get("pollName"), new ArrayList()))
			{
				status.put(option, 0L);
			}
		}
		status.putAll(staticValues.getOrDefault(poll, new HashMap<String, Object>()));
		for (String option : votes.getOrDefault(poll, new HashMap<String, String>()).values())
		{
			status.merge(option, 1L, (a, b) -> (Long) a + (Long) b);
		}
		return status;
	}

	private List<String> keys(AcsEvent event, String one, String many)
	{
		return event.getData(many) != null ? (List<String>) event.getData(many) : List.of((String) event.getData(one));
	}

	private static long time(Hashtable activity)
	{
		return Long.parseLong((String) activity.get("time"));
	}

	private static String insid(Hashtable device)
	{
		return String.valueOf(device.get("insid"));
	}

	private List<Hashtable> commentsOf(String fdk)
	{
		return comments.computeIfAbsent(fdk, k -> new ArrayList<Hashtable>());
	}

	private Map<String, Hashtable> devicesOf(String zuid)
	{
		return devices.computeIfAbsent(zuid, k -> new LinkedHashMap<String, Hashtable>());
	}

	private List<Hashtable> notificationsOf(String zuid)
	{
		return notifications.computeIfAbsent(zuid, k -> new ArrayList<Hashtable>());
	}

	private static Hashtable notification(String fdk, String msg, String mentioned)
	{
		Hashtable ntfn = table("tuuid", AcsUtil.Cassandra.getTimeUUID(), "msg", msg, "mentioned", mentioned, "read", "false", "flagged", "false");
		if (fdk != null)
		{
			ntfn.put("fdk", fdk);
		}
		return ntfn;
	}

	private static Hashtable table(Object... pairs)
	{
		Hashtable table = new Hashtable();
		for (int i = 0; i < pairs.length; i += 2)
		{
			table.put(pairs[i], pairs[i + 1]);
		}
		return table;
	}
}

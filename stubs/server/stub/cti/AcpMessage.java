/*
 * Part of the CTI server stand-in (the real CTI server cannot be had): one ACP message the stand-in
 * sends, written as the XML that AcpParser reads (TCP, socket.io) or the JSON that HttpJsonParse
 * reads (HTTP).
 */
package stub.cti;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields left null are left out of both encodings. toXml() writes fields whose key starts with
 * idle only as the idleStatus and idleSubStatus attributes of autoStatusInteval. toJson() writes
 * every field as a top-level string. It turns agent values whose key ends in Status, or is master,
 * into integers, and does the same for each device's legID and phonestatus.
 */
public class AcpMessage {
    public final String kind;
    public final String name;
    public String sessionID = "";
    public String serialID = "";
    public String time = "";
    public int serviceID = -1;
    public int direction = -1;
    public Map<String, String> agent;
    public String code;
    public Map<String, String> parameter;
    public Map<String, String> agentParam;
    public Map<String, String> callinfo;
    public List<String[]> devices = new ArrayList<String[]>();
    /** plain body values: taskID, fileName, alertingDevice ... */
    public Map<String, String> fields = new LinkedHashMap<String, String>();
    public String releaseDevice;
    public String systemMessage;
    public String msgType;
    /** raw body text after the cause (OnQueueReport) */
    public String raw;

    public AcpMessage(String kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<acpMessage ver=\"2.0.0\" time=\"").append(esc(time)).append("\"><header><sessionID>").append(esc(sessionID))
                .append("</sessionID><serialID>").append(esc(serialID)).append("</serialID>");
        if (serviceID >= 0) {
            sb.append("<serviceID direction=\"").append(direction < 0 ? "" : String.valueOf(direction)).append("\">")
                    .append(serviceID).append("</serviceID>");
        }
        sb.append("</header><body type=\"").append(kind).append("\" name=\"").append(name).append("\">");
        element(sb, "agent", agent);
        if (code != null) {
            sb.append("<cause code=\"").append(code).append("\" desc=\"\"></cause>");
        }
        if (raw != null) {
            sb.append(raw);
        }
        element(sb, "parameter", parameter);
        element(sb, "agentParam", agentParam);
        if (callinfo != null) {
            sb.append("<callinfo");
            attributes(sb, callinfo);
            sb.append(">");
            for (String[] device : devices) {
                sb.append("<device deviceID=\"").append(esc(device[0])).append("\" legID=\"").append(device[1])
                        .append("\" phonestatus=\"").append(device[2]).append("\"/>");
            }
            sb.append("</callinfo>");
        }
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getKey().startsWith("idle")) {
                continue;
            }
            sb.append("<").append(field.getKey());
            if (field.getKey().equals("autoStatusInteval")) {
                sb.append(" idleStatus=\"").append(esc(fields.get("idleStatus"))).append("\" idleSubStatus=\"")
                        .append(esc(fields.get("idleSubStatus"))).append("\"");
            }
            sb.append(">").append(esc(field.getValue())).append("</").append(field.getKey()).append(">");
        }
        if (releaseDevice != null) {
            sb.append("<releaseDevice legID=\"1\">").append(esc(releaseDevice)).append("</releaseDevice>");
        }
        if (systemMessage != null) {
            sb.append("<systemMessage msgType=\"").append(msgType).append("\">").append(esc(systemMessage))
                    .append("</systemMessage>");
        }
        return sb.append("</body></acpMessage>").toString();
    }

    public String toJson() {
        try {
            JSONObject root = new JSONObject();
            root.put(kind, name);
            root.put("time", time);
            root.put("sessionID", sessionID);
            root.put("serialID", serialID);
            root.put("serviceID", serviceID);
            root.put("direction", direction);
            if (agent != null) {
                JSONObject o = new JSONObject();
                for (Map.Entry<String, String> e : agent.entrySet()) {
                    boolean number = e.getKey().endsWith("Status") || e.getKey().equals("master");
                    o.put(e.getKey(), number ? (Object) Integer.valueOf(e.getValue()) : e.getValue());
                }
                root.put("agent", o);
            }
            if (code != null) {
                root.put("cause", new JSONObject().put("code", code).put("desc", ""));
            }
            if (raw != null) {
                root.put("report", raw);
            }
            if (parameter != null) {
                root.put("parameter", new JSONObject(parameter));
            }
            if (agentParam != null) {
                root.put("agentParam", new JSONObject(agentParam));
            }
            if (callinfo != null) {
                JSONObject o = new JSONObject(callinfo);
                JSONArray list = new JSONArray();
                for (String[] device : devices) {
                    list.put(new JSONObject().put("deviceID", device[0]).put("legID", Integer.parseInt(device[1]))
                            .put("phonestatus", Integer.parseInt(device[2])));
                }
                o.put("devices", list);
                root.put("callinfo", o);
            }
            for (Map.Entry<String, String> field : fields.entrySet()) {
                root.put(field.getKey(), field.getValue());
            }
            if (releaseDevice != null) {
                root.put("releaseDevice", new JSONObject().put("releaseDeviceID", releaseDevice).put("legID", "1"));
            }
            if (systemMessage != null) {
                root.put("systemMessage", new JSONObject().put("value", systemMessage).put("msgType", msgType));
            }
            return new JSONObject().put("acpMessage", root).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void element(StringBuilder sb, String tag, Map<String, String> attrs) {
        if (attrs == null) {
            return;
        }
        sb.append("<").append(tag);
        attributes(sb, attrs);
        sb.append("/>");
    }

    private static void attributes(StringBuilder sb, Map<String, String> attrs) {
        for (Map.Entry<String, String> e : attrs.entrySet()) {
            sb.append(" ").append(e.getKey()).append("=\"").append(esc(e.getValue())).append("\"");
        }
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

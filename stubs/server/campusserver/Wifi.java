/*
 * Part of the campus server stand-in (see CampusServer): the devices of a user online on the
 * campus Wi-Fi (model.server.WifiOnline), under the app's get_telecom_server_address. A device
 * comes online by the app's Wi-Fi sign-in (wifi/enable, with the sign-in's QR code id), named by
 * the model ("mm") and device id ("did") that the app sends, at the address it came from through
 * this access server; it goes offline when kicked off or disabled. Code "1" offers the kick-off,
 * "2" marks the device asking (QR code ids are the devices' ids). The Wi-Fi test's first check
 * asks campus/bind/text only to see that the campus server answers.
 */
package campusserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Wifi {

    /** Each user's online devices, by QR code id. */
    private final Map<String, Map<String, Map<String, Object>>> online = new LinkedHashMap<String, Map<String, Map<String, Object>>>();

    Wifi(CampusServer server) {
        // The app signs none of these in: it sends its own server's auth only to https addresses.
        server.route("POST", "/#user_id#/wifi/enable", false, this::enable);
        server.route("GET", "/#user_id#/wifi/status", false, this::status);
        server.route("DELETE", "/#user_id#/wifi/kickoff", false, r -> offline(r.var("user_id"), r.param("qrCodeId")));
        server.route("DELETE", "/#user_id#/wifi/disable/#qrCodeId#", false, r -> offline(r.var("user_id"), r.var("qrCodeId")));
        // ApiEndpoint.CampusBindTextQuery, as user "0" (WifiTestTask.queryServerStatus): its one
        // reader takes status "0" as the server up and reads nothing else.
        server.route("GET", "/#user_id#/campus/bind/text", false, r -> CampusServer.ok());
    }

    private Map<String, Map<String, Object>> devices(String userId) {
        return online.computeIfAbsent(userId, k -> new LinkedHashMap<String, Map<String, Object>>());
    }

    private Map<String, Object> enable(Request r) {
        String qrcode = Accounts.text(r.param("qrcode"));
        if (qrcode.isEmpty()) {
            return CampusServer.fail("1", "qrcode missing");
        }
        Map<String, Object> device = new LinkedHashMap<String, Object>();
        device.put("id", qrcode);
        device.put("device", r.param("mm"));
        device.put("did", r.param("did"));
        device.put("wanIp", r.remoteAddress);
        device.put("brasIp", r.localAddress);
        devices(r.var("user_id")).put(qrcode, device);
        Map<String, Object> body = CampusServer.ok();
        body.put("response", qrcode);
        return body;
    }

    private Map<String, Object> status(Request r) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> device : devices(r.var("user_id")).values()) {
            Map<String, Object> shown = new LinkedHashMap<String, Object>(device);
            shown.put("code", Accounts.text(device.get("did")).equals(Accounts.text(r.param("did"))) ? "2" : "1");
            list.add(shown);
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("onlines", list);
        return CampusServer.ok("wifiOnlines", page);
    }

    private Map<String, Object> offline(String userId, String qrCodeId) {
        return devices(userId).remove(Accounts.text(qrCodeId)) == null
                ? CampusServer.fail("6", "no such device") : CampusServer.ok();
    }
}

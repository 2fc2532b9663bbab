/*
 * Part of the campus server stand-in (see CampusServer): the jigsaw collections
 * (ActCampusCollection, CampusApiPaths.piece). The jigsaws are the operators' content
 * ("jigsaws" in the data file, model.server.campus.CompleteGraph without its pieces), and so are
 * the pieces they hand out ("pieceHandouts": a user's mobile, the jigsaw and the piece's
 * position). A handout reaches its user once, with the user's next notices query: the piece is
 * kept as the user's and a collection notice (type 122, PieceNotice) tells of it; a user's
 * collection lists the jigsaws with the pieces held, by position and count. A space's
 * "Collection" page (jigsaw/detail.html under the file server) tells the same as HTML.
 */
package campusserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Pieces {

    /** The notice type of a collected piece that the notices list shows. */
    static final String TYPE_PIECE_NOTICE = "122";

    private final CampusServer server;
    /** Per user, per jigsaw: the count of each position held. */
    private final Map<String, Map<String, Map<String, Integer>>> held = new LinkedHashMap<String, Map<String, Map<String, Integer>>>();
    /** The handouts (their index in the data file) already delivered. */
    private final Set<Integer> delivered = new LinkedHashSet<Integer>();

    Pieces(CampusServer server) {
        this.server = server;
        server.route("GET", "/#user_id#/campus/piece/#other_user_id#", true, this::collection);
    }

    /** Delivers the handouts for the user's mobile: the pieces, and a notice of each. */
    List<Map<String, Object>> deliver(String userId) throws Exception {
        List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> handouts = server.content.list("pieceHandouts");
        for (int i = 0; i < handouts.size(); i++) {
            Map<String, Object> handout = handouts.get(i);
            Map<String, Object> jigsaw = server.content.find("jigsaws", "graph_id", Accounts.text(handout.get("graph_id")));
            if (jigsaw == null || delivered.contains(i)
                    || !Accounts.text(handout.get("mobile")).equals(Accounts.text(server.accounts.users.get(userId).get("mobile")))) {
                continue;
            }
            delivered.add(i);
            held.computeIfAbsent(userId, k -> new LinkedHashMap<String, Map<String, Integer>>())
                    .computeIfAbsent((String) jigsaw.get("graph_id"), k -> new LinkedHashMap<String, Integer>())
                    .merge(Accounts.text(handout.get("position")), 1, Integer::sum);
            Map<String, Object> base = new LinkedHashMap<String, Object>();
            base.put("graph_id", jigsaw.get("graph_id"));
            base.put("piece_id", jigsaw.get("graph_id") + "-" + handout.get("position"));
            base.put("img_url", jigsaw.get("img_url"));
            base.put("message", jigsaw.get("name"));
            Map<String, Object> notice = new LinkedHashMap<String, Object>();
            notice.put("id", server.nextId());
            notice.put("type", TYPE_PIECE_NOTICE);
            notice.put("owner", userId);
            notice.put("time", CampusServer.now());
            notice.put("read", "0");
            notice.put("object_data", CampusServer.JSON.writeValueAsString(base));
            notices.add(notice);
        }
        return notices;
    }

    /** The user's jigsaws with the pieces held (one jigsaw with "graph_id"), newest update first. */
    private Map<String, Object> collection(Request r) {
        List<Object> graphs = new ArrayList<Object>();
        Map<String, Map<String, Integer>> mine = held.getOrDefault(r.var("other_user_id"), new LinkedHashMap<String, Map<String, Integer>>());
        for (Map.Entry<String, Map<String, Integer>> e : mine.entrySet()) {
            Map<String, Object> jigsaw = server.content.find("jigsaws", "graph_id", e.getKey());
            if (jigsaw == null || r.param("graph_id") != null && !r.param("graph_id").equals(e.getKey())) {
                continue;
            }
            Map<String, Object> graph = new LinkedHashMap<String, Object>(jigsaw);
            List<Object> pieces = new ArrayList<Object>();
            for (Map.Entry<String, Integer> p : e.getValue().entrySet()) {
                Map<String, Object> piece = new LinkedHashMap<String, Object>();
                piece.put("position", p.getKey());
                piece.put("count", String.valueOf(p.getValue()));
                piece.put("piece_id", e.getKey() + "-" + p.getKey());
                pieces.add(piece);
            }
            graph.put("pieces", pieces);
            graphs.add(0, graph);
        }
        Map<String, Object> completeGraphs = new LinkedHashMap<String, Object>();
        completeGraphs.put("graphs", graphs);
        completeGraphs.put("all", "true");
        return CampusServer.ok("completeGraphs", completeGraphs);
    }

    /** GET jigsaw/detail.html?user_id= (a space's "Collection", ActCampusPkRuleLink): each jigsaw of the user's with how many of its pieces he holds. */
    void page(HttpExchange ex) throws IOException {
        Request r = new Request(ex, new LinkedHashMap<String, String>(), CampusServer.readAll(ex.getRequestBody()));
        StringBuilder html = new StringBuilder("<html><head><title>Collection</title></head><body>");
        synchronized (server) {
            Map<String, Map<String, Integer>> mine = held.getOrDefault(Accounts.text(r.param("user_id")), new LinkedHashMap<String, Map<String, Integer>>());
            for (Map.Entry<String, Map<String, Integer>> e : mine.entrySet()) {
                Map<String, Object> jigsaw = server.content.find("jigsaws", "graph_id", e.getKey());
                int all = Integer.parseInt(Accounts.text(jigsaw.get("row"))) * Integer.parseInt(Accounts.text(jigsaw.get("col")));
                html.append("<p>").append(jigsaw.get("name")).append(": ").append(e.getValue().size()).append(" of ").append(all).append(" pieces</p>");
            }
            html.append(mine.isEmpty() ? "<p>No pieces yet</p>" : "").append("</body></html>");
        }
        byte[] body = html.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.getResponseBody().close();
    }
}

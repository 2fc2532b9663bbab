/*
 * Part of the campus server stand-in (see CampusServer): the adverts of the campus home page's
 * ad strip (CampusApiPaths.advert), the operators' content ("adverts" in the data file,
 * model.server.campus.AdvertInfo). The answer's "time" names the set: the app keeps it and
 * replaces its stored adverts when a later answer names another set. An advert's "icon" (the
 * strip's picture) is served at /adverts/<name> (picture).
 */
package campusserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

class Adverts {

    private final CampusServer server;
    /** The set's time: when the stand-in read the data file. */
    private final long time = System.currentTimeMillis();

    Adverts(CampusServer server) {
        this.server = server;
        server.visitorRoute("/#user_id#/advert", this::adverts);
    }

    private Map<String, Object> adverts(Request r) {
        Map<String, Object> infoes = new LinkedHashMap<String, Object>();
        infoes.put("infos", server.content.list("adverts"));
        infoes.put("time", time);
        return CampusServer.ok("advertInfoes", infoes);
    }

    /** GET /adverts/<name>: the picture that an advert's "icon" names, a plain solid 320x100 PNG. */
    void picture(HttpExchange ex, String name) throws IOException {
        for (Map<String, Object> advert : server.content.list("adverts")) {
            if (String.valueOf(advert.get("icon")).endsWith("/adverts/" + name)) {
                BufferedImage image = new BufferedImage(320, 100, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(0xbf7f3f));
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.size());
                ex.getResponseBody().write(png.toByteArray());
                ex.getResponseBody().close();
                return;
            }
        }
        CampusServer.send(ex, 404, null);
    }
}

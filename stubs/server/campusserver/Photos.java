/*
 * Part of the campus server stand-in (see CampusServer): the "new classmates" photos
 * (ActPersonalPhotoView), which are the photos that users put on their photo walls (messages of
 * type 1603 in their school group's space, Spaces), newest first, with the uploader's profile
 * (model.server.campus.PhotoInfo), within a distance of the uploader's place (Nearby); a user's own wall photos (PhotoSimpleInfo); the photo tags
 * that one may set on a photo are the operators' content ("photoTags" in the data file,
 * PhotoTag), the tags set are kept here.
 */
package campusserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Photos {

    /** The message type of a photo wall's photo. */
    static final String WALL = "1603";

    private final CampusServer server;
    /** The tags set on each photo (by photo id). */
    private final Map<String, Set<String>> tags = new LinkedHashMap<String, Set<String>>();

    Photos(CampusServer server) {
        this.server = server;
        // CampusApiPaths.photoTagAll / photoInfo / photoAll / photoSetTag. The tags are asked for as
        // user "0" by a user whose profile names no school (PhotoTagRepository): that route needs no sign-in.
        // The photos are a visitor's read too (the Me tab opens New classmates to him).
        server.route("GET", "/#user_id#/photo/tag/all", false, this::tagList);
        server.visitorRoute("/#user_id#/photo/info", this::photos);
        server.route("GET", "/#user_id#/photo/info/#other_user_id#/all", true, this::userPhotos);
        server.route("POST", "/#user_id#/photo/info/#photo_id#/setTag", true, this::setTag);
    }

    private Map<String, Object> tagList(Request r) {
        Map<String, Object> photoTags = new LinkedHashMap<String, Object>();
        photoTags.put("tags", server.content.list("photoTags"));
        photoTags.put("all", "true");
        return CampusServer.ok("photoTags", photoTags);
    }

    /**
     * Page "index" of the wall photos whose uploader has the asked "gender", of the asked school
     * ("school_name", types 3 and 5) or with the asked tag ("tag_id", type 4).
     */
    private Map<String, Object> photos(Request r) throws Exception {
        String type = Accounts.text(r.param("type"));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : server.spaces.ofType(WALL)) {
            Map<String, Object> photo = info(m);
            if (photo != null && Accounts.text(r.param("gender")).equals(Accounts.text(photo.get("uGender")))
                    && (!type.equals("3") && !type.equals("5") || Accounts.text(r.param("school_name")).equals(photo.get("uSchoolName")))
                    && (!type.equals("4") || tagsOf(m).contains(r.param("tag_id"))) && near(r, photo)) {
                found.add(0, photo);
            }
        }
        int index = r.intParam("index", 0);
        int end = Math.min(found.size(), index + r.intParam("limit", 24));
        Map<String, Object> photoInfos = new LinkedHashMap<String, Object>();
        photoInfos.put("photos", new ArrayList<Object>(found.subList(Math.min(index, end), end)));
        photoInfos.put("index", String.valueOf(end));
        photoInfos.put("all", String.valueOf(end == found.size()));
        return CampusServer.ok("photoInfos", photoInfos);
    }

    /**
     * Without a "distance" (km) or the asker's place ("x" longitude, "y" latitude) any photo is
     * near; else one whose uploader's place (Nearby) is within it, its "distance" in metres.
     */
    private boolean near(Request r, Map<String, Object> photo) {
        int km = r.intParam("distance", 0);
        if (km <= 0 || r.param("x") == null || r.param("y") == null) {
            return true;
        }
        Map<String, Object> place = server.nearby.places.get(photo.get("uId"));
        if (place == null || place.get("lat") == null) {
            return false;
        }
        double metres = Nearby.metres(Double.parseDouble(r.param("y")), Double.parseDouble(r.param("x")), (Double) place.get("lat"), (Double) place.get("lng"));
        photo.put("distance", String.valueOf(Math.round(metres)));
        return metres <= km * 1000;
    }

    private Map<String, Object> userPhotos(Request r) throws Exception {
        List<Object> found = new ArrayList<Object>();
        for (Map<String, Object> m : server.spaces.ofType(WALL)) {
            Map<String, Object> photo = info(m);
            if (photo != null && r.var("other_user_id").equals(photo.get("uId"))) {
                Map<String, Object> simple = new LinkedHashMap<String, Object>();
                simple.put("id", photo.get("id"));
                simple.put("src", photo.get("src"));
                found.add(0, simple);
            }
        }
        int index = r.intParam("index", 0);
        int end = Math.min(found.size(), index + r.intParam("limit", 24));
        Map<String, Object> infos = new LinkedHashMap<String, Object>();
        infos.put("infos", new ArrayList<Object>(found.subList(Math.min(index, end), end)));
        infos.put("index", String.valueOf(end));
        infos.put("sum", String.valueOf(found.size()));
        return CampusServer.ok("photoSimpleInfos", infos);
    }

    private Map<String, Object> setTag(Request r) {
        String photoId = r.var("photo_id");
        if (!server.spaces.exists(photoId) || server.content.find("photoTags", "id", r.param("tag_id")) == null) {
            return CampusServer.fail(Spaces.NOT_FOUND, "no such photo or tag");
        }
        tags.computeIfAbsent(photoId, k -> new LinkedHashSet<String>()).add(r.param("tag_id"));
        return CampusServer.ok();
    }

    private Set<String> tagsOf(Map<String, Object> message) {
        return tags.getOrDefault(String.valueOf(message.get("message")), Collections.<String>emptySet());
    }

    /** The wall photo's PhotoInfo: its image file and sizes, the uploader's profile; null without an image. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> info(Map<String, Object> message) throws Exception {
        Object content = ((Map<?, ?>) message.get("content")).get("content");
        for (Object item : content instanceof List ? (List<?>) content : Collections.emptyList()) {
            Object data = ((Map<?, ?>) item).get("object_data");
            Map<String, Object> file = data == null ? null : CampusServer.JSON.readValue(data.toString(), Map.class);
            if (file == null || !"3".equals(String.valueOf(file.get("type"))) || file.get("uri") == null) {
                continue;
            }
            String meta = Accounts.text(file.get("meta_data"));
            Map<String, Object> size = meta.isEmpty() ? new LinkedHashMap<String, Object>() : CampusServer.JSON.readValue(meta, Map.class);
            String userId = String.valueOf(Spaces.publisher(message));
            Map<String, Object> student = server.profiles.students.getOrDefault(userId, new LinkedHashMap<String, Object>());
            Map<String, Object> photo = new LinkedHashMap<String, Object>();
            photo.put("id", message.get("message"));
            photo.put("src", file.get("uri"));
            photo.put("thumb", file.get("sub_uri") != null ? file.get("sub_uri") : file.get("uri"));
            for (String key : Arrays.asList("srcWidth", "srcHeight", "thumbnailWidth", "thumbnailHeight")) {
                photo.put(key.replace("thumbnail", "thumb"), Accounts.text(size.get(key)));
            }
            // The region that the cell shows ("x1,y1;x2,y2"): the whole image.
            photo.put("locate", "0,0;" + photo.get("srcWidth") + "," + photo.get("srcHeight"));
            photo.put("uId", userId);
            photo.put("uName", student.get("name"));
            photo.put("uGender", Accounts.text(student.get("gender")));
            photo.put("pGender", photo.get("uGender"));
            photo.put("uAvatar", student.get("avatar"));
            photo.put("uSchoolName", student.get("college"));
            return photo;
        }
        return null;
    }
}

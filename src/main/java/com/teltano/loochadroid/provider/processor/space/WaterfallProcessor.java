/*
 * Turns server space messages into WaterfallItem rows, stores them in the _waterfall SQLite table,
 * and serves them back as a cursor joined with the _friends table for display. toWaterfallItem
 * picks one of two content scans by message type to fill image, title, label, media kind and
 * counters, and toContentValues writes only fields that carry a value, so updates merge into
 * stored rows. A separate path fetches the home page summary and latest visitor over the network
 * into a string map and keeps it in SharedPreferences. Changes are announced through
 * content-resolver notifications and a broadcast, and the static context used for notifications is
 * set only once getCursor or notifyPageChanged has run.
 */
package com.teltano.loochadroid.provider.processor.space;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.WaterfallItem;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.download.DownloadConstants;
import com.teltano.loochadroid.http.download.resource.IconLoader;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.AudioFileMetadata;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.ServerResponseWaterfall;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.TestContent;
import com.teltano.loochadroid.model.server.campus.Entity_HomePage;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.model.server.campus.Visitor;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.BaseEntityProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.VerifiedUserProcessor;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class WaterfallProcessor extends BaseEntityProcessor {

    /**
     * The cast means any entity other than a WaterfallItem throws ClassCastException. The page
     * notifications fire as a side effect, and notifyPageChanged returns false on every path that
     * does not throw, so no entity is skipped here.
     */
    @Override
    public boolean shouldSkip(final ServerEntity entity) throws Exception {
        return notifyPageChanged((WaterfallItem) entity);
    }

    /**
     * Delegates to updateRow, which matches on infoId, infoArea and pageIndex together. If no row
     * has that triple, the update changes nothing and no row is inserted; SaveItemTask is the path
     * that inserts.
     */
    @Override
    public void updateEntity(final ServerEntity entity, final SQLiteDatabase db) throws Exception {
        this.updateRow((WaterfallItem) entity, db);
    }

    /**
     * Shared by three methods. getCursor sets it only while it is still null, notifyPageChanged
     * always overwrites it with the application, and notifyWaterfallChanged reads it. Until one of
     * the first two has run, notifyWaterfallChanged sends nothing.
     */
    private static Context context;

    /**
     * Maps a type number to its list of codes; typeByCode below holds the same pairs in the
     * reverse direction.
     */
    private static final Map<Integer, List<Integer>> codesByType = new HashMap<Integer, List<Integer>>();

    static {
        // This first list is stored under both 11 and 19 before any code is added, so both keys
        // share one list that ends as [690, 610].
        List<Integer> codes = new Vector<Integer>();
        codesByType.put(11, codes);
        codes.add(690);
        codesByType.put(19, codes);
        codes.add(610);

        codes = new Vector<Integer>();
        codesByType.put(12, codes);
        codes.add(442);
        codes.add(650);
        codes.add(630);

        codes = new Vector<Integer>();
        codesByType.put(13, codes);
        codes.add(660);
        codes.add(600);
        codes.add(620);
        codes.add(470);
        codes.add(640);

        codes = new Vector<Integer>();
        codesByType.put(14, codes);
        codes.add(700);

        codes = new Vector<Integer>();
        codesByType.put(15, codes);
        codes.add(680);

        codes = new Vector<Integer>();
        codesByType.put(16, codes);
        codes.add(483);

        codes = new Vector<Integer>();
        codesByType.put(17, codes);
        codes.add(435);
        codes.add(453);
        codes.add(710);

        codes = new Vector<Integer>();
        codesByType.put(18, codes);
        codes.add(720);

        codes = new Vector<Integer>();
        codesByType.put(56, codes);
        codes.add(442);
        codes.add(630);

        codes = new Vector<Integer>();
        codesByType.put(57, codes);
        codes.add(470);

        codes = new Vector<Integer>();
        codesByType.put(58, codes);
        codes.add(435);

        codes = new Vector<Integer>();
        codesByType.put(59, codes);
        codes.add(453);
    }

    /**
     * Reverse lookup from a code to its type, read by toTypeId.
     */
    private static final Map<Integer, Integer> typeByCode = new HashMap<Integer, Integer>();

    static {
        // Later puts replace earlier ones for the same key. So 442 and 630 end up as 56, 470 as
        // 57, 435 as 58 and 453 as 59, not the 12, 13 and 17 set first.
        typeByCode.put(690, 11);
        typeByCode.put(610, 19);

        typeByCode.put(442, 12);
        typeByCode.put(650, 12);
        typeByCode.put(630, 12);

        typeByCode.put(660, 13);
        typeByCode.put(600, 13);
        typeByCode.put(620, 13);
        typeByCode.put(470, 13);
        typeByCode.put(640, 13);

        typeByCode.put(700, 14);

        typeByCode.put(680, 15);
        typeByCode.put(483, 16);

        typeByCode.put(435, 17);
        typeByCode.put(453, 17);
        typeByCode.put(710, 17);

        typeByCode.put(720, 18);

        typeByCode.put(442, 56);
        typeByCode.put(630, 56);

        typeByCode.put(470, 57);

        typeByCode.put(435, 58);

        typeByCode.put(453, 59);
    }

    /**
     * The argument must be a decimal integer string, or parseInt throws NumberFormatException. A
     * known code returns its type, for example "650" gives "12" and "442" gives "56". An unknown
     * code is returned unchanged, so "999" gives "999".
     */
    public String toTypeId(final String codeType) {
        Integer republishType = typeByCode.get(Integer.parseInt(codeType));
        return republishType != null ? republishType + "" : codeType;
    }

    private static final Map<String, String> typeNames = new HashMap<String, String>();

    /**
     * Created lazily by getInstance on first use. Every static task and helper in this class goes
     * through that one object.
     */
    private static WaterfallProcessor instance;

    public static WaterfallProcessor getInstance() {
        if (instance == null) {
            instance = new WaterfallProcessor();
        }
        return instance;
    }

    /**
     * Set once in the constructor and not recomputed later. Both content scans read it when they
     * build thumbnail URLs.
     */
    private boolean lowResolution = false;

    public boolean isLowResolution() {
        return lowResolution;
    }

    /**
     * The screen width is read once, when the singleton is first built.
     */
    private WaterfallProcessor() {
        lowResolution = checkLowResolution();
    }

    /**
     * A width of 320 pixels or less counts as low resolution and makes image URLs get the
     * TELTANO_160 suffix.
     */
    private boolean checkLowResolution() {
        float width = BaseApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
        return width <= 320;
    }

    /**
     * The map starts with user_id and is sent as the request parameters. On a response it is
     * cleared and refilled from the home page, so a response without a home page gives an empty
     * map. A null response keeps user_id and adds name_waterfall_net_err. A NullPointerException
     * adds name_waterfall_response_err, and any other exception adds name_waterfall_net_err.
     */
    public HashMap<String, String> loadWaterfall() {
        List<FormField> formFields = new ArrayList<FormField>();
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("user_id", LoochaSettings.getLoginUserId());
        try {
            ServerResponseWaterfall response = this.requestWithParams(values, CampusApiPaths.myspaceHomeInfo, formFields, ServerResponseWaterfall.class);
            if (response != null) {
                Entity_HomePage entity_homePage = response.homePage;
                values.clear();
                fillHomePage(values, entity_homePage);
            } else {
                values.put("name_waterfall_net_err", "err");
            }
        } catch (NullPointerException e) {
            values.put("name_waterfall_response_err", "err");
            e.printStackTrace();
        } catch (Exception e) {
            values.put("name_waterfall_net_err", "err");
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Fills the map in place and writes it to SharedPreferences. A null home page leaves the map
     * untouched and saves nothing. The visitor is shown when it has an id, and the recommended
     * user is shown otherwise. The visitor count from the home page is then replaced by the total
     * from a second request, when that request returns visitors.
     */
    private static void fillHomePage(HashMap<String, String> values, Entity_HomePage entity_homePage) {
        if (entity_homePage != null) {
            values.put("name_visitor_count", entity_homePage.visitorCount);
            values.put("name_praised_count", entity_homePage.commendationCount);
            values.put("name_crush_count", entity_homePage.relationCount);
            values.put("name_waterfall_cover", entity_homePage.coverResId);
            values.put("name_waterfall_cover_url", entity_homePage.coverUrl);

            Visitor visitor = entity_homePage.visitor;
            if (visitor != null) {
                try {
                    // A failure while recording the visitor's verify state is only logged, so the
                    // summary is still built.
                    VerifiedUserProcessor.getInstance().verifyUser(visitor.getId(),
                            visitor.getVerifyState(), DatabaseHelper.getInstance().getWritableDatabase());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A visitor without an id counts as no visitor. In that case the recommended user
            // fills the id, avatar and name fields, each as an empty string when there is none,
            // and no time is set.
            if (visitor == null || TextUtils.isEmpty(visitor.getId())) {
                UserEntity friend = entity_homePage.recommended;
                values.put("name_waterfall_user_id", friend == null ? "" : friend.getId());
                values.put("name_waterfall_avatar", friend == null ? "" : friend.getAvatar());
                values.put("name_waterfall_name", friend == null ? "" : friend.getName());
            } else {
                values.put("name_waterfall_user_id", visitor == null ? "" : visitor.getId());
                values.put("name_waterfall_avatar", visitor == null ? "" : visitor.getAvatar());
                // A non-blank friend name wins over the name the server sent. For example, a
                // visitor named "Ann" whom the user has saved as "Annie" shows as "Annie".
                String friendName = ProcessorRegistry.getProcessor(FriendProcessor2.class).
                        getFriendName(visitor.getId());
                if (StringUtils.allBlank(friendName)) {
                    friendName = visitor.getName();
                }
                values.put("name_waterfall_name", visitor == null ? "" : friendName);
                values.put("name_waterfall_time", visitor == null ? "" : visitor.time);
            }

            // The request asks for one visitor (limit 1, index 0) with v=1. Only
            // response.visitors.sum is used, as the visitor count. If the request fails, the home
            // page count stays.
            HashMap<String, String> defaultValues = new HashMap<String, String>();
            defaultValues.put("user_id", LoochaSettings.getLoginUserId());
            List<FormField> formFields = new ArrayList<FormField>();
            StringFormField formField = new StringFormField();
            formField.setName("limit");
            formField.setBody(String.valueOf(1));
            formFields.add(formField);
            formField = new StringFormField();
            formField.setName("index");
            formField.setBody(String.valueOf(0));
            formFields.add(formField);
            formField = new StringFormField();
            formField.setName("v");
            formField.setBody(String.valueOf(1));
            formFields.add(formField);
            try {
                ServerResponseCampusUser response = WaterfallProcessor.getInstance().requestWithParams(defaultValues,
                        ApiEndpoint.CampusSearchVisitorQuery, formFields, ServerResponseCampusUser.class);
                if (response != null && response.visitors != null) {
                    values.put("name_visitor_count", String.valueOf(response.visitors.sum));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            saveVisitorInfo(values);
        }
    }

    /**
     * Nothing is saved when the user id is missing or empty, so an empty result keeps the earlier
     * stored summary. The visitor count and visit time are written only when present, so earlier
     * values survive. The other keys are always written; putString with null removes a key from
     * SharedPreferences. commit writes synchronously.
     */
    private static void saveVisitorInfo(HashMap<String, String> values) {
        if (!values.containsKey("name_waterfall_user_id")
                || TextUtils.isEmpty(values.get("name_waterfall_user_id"))) {
            return;
        }
        SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences("visitor_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String visitCount = values.get("name_visitor_count");
        if (!StringUtils.allBlank(visitCount)) {
            editor.putString("name_visitor_count", visitCount);
        }
        editor.putString("name_praised_count", values.get("name_praised_count"));
        editor.putString("name_crush_count", values.get("name_crush_count"));
        editor.putString("name_waterfall_cover", values.get("name_waterfall_cover"));
        editor.putString("name_waterfall_cover_url", values.get("name_waterfall_cover_url"));
        editor.putString("name_waterfall_user_id", values.get("name_waterfall_user_id"));
        editor.putString("name_waterfall_avatar", values.get("name_waterfall_avatar"));
        editor.putString("name_waterfall_name", values.get("name_waterfall_name"));
        String visitTime = values.get("name_waterfall_time");
        if (!TextUtils.isEmpty(visitTime)) {
            editor.putString("name_waterfall_time", visitTime);
        }
        editor.commit();
    }

    /**
     * Takes an internal type from toInternalType. "0", "1", "12" and "22" give
     * code_type_spacemessage, "10" gives code_type_space_challenge, and every other value,
     * including "2" to "6", gives code_type_news.
     */
    public String toCodeType(String type) {
        String codeType;
        if (type.equals("0") || type.equals("1") || type.equals("12") || type.equals("22")) {
            codeType = "code_type_spacemessage";
        } else if (type.equals("2") || type.equals("3") || type.equals("4") || type.equals("6") || type.equals("5")) {
            codeType = "code_type_news";
        } else if (type.equals("10")) {
            codeType = "code_type_space_challenge";
        } else {
            codeType = "code_type_news";
        }
        return codeType;
    }

    /**
     * A non-numeric type leaves intType at -1, which falls into the default "0". 1604 gives "1",
     * 14 gives "12", 4000 gives "10" and 13 gives "22". 0, 1706, 1707 and every other number give
     * "0".
     */
    public String toInternalType(String type) {
        int intType = -1;
        try {
            intType = Integer.parseInt(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = "0";
        switch (intType) {
            case 0:
            case 1706:
            case 1707:
            default:
                result = "0";
                break;
            case 1604:
                result = "1";
                break;
            case 14:
                result = "12";
                break;
            case 4000:
                result = "10";
                break;
            case 13:
                result = "22";
        }
        return result;
    }

    /**
     * Message type 4000 goes through fillContentFields, which takes text and images only from the
     * user named by the first type 25 entry. Every other type goes through fillItemFromContents.
     * The many arguments only seed those methods' locals; results come back through item alone.
     * Realtime counts are copied after content, so they replace anything the scans set.
     */
    public WaterfallItem toWaterfallItem(SpaceMessage spaceMessage) {
        WaterfallItem item = new WaterfallItem();
        item.infoId = spaceMessage.getMessage();
        item.ownerId = spaceMessage.getOwner();
        String itemType = spaceMessage.getMessage_type();

        if (String.valueOf(4000).equals(itemType)) {
            fillContentFields(spaceMessage, item, null, null, 0, 0, null, null, -1, -1, -1, -1, null, null, null, 0);
        } else if (!fillItemFromContents(spaceMessage, item, 0, 0, 0, 0, 0, null, null, null, null, null, null,
                null, -1, -1, 0, 0)) {
            return null;
        }

        if (spaceMessage.getRealtimeInfo() != null) {
            item.praised = spaceMessage.getRealtimeInfo().getCommendation_count();
            item.comment = spaceMessage.getRealtimeInfo().getComment_count();
            item.forward = spaceMessage.getRealtimeInfo().getShare_count();
        }

        if (spaceMessage.getContent() != null) {
            item.publisherId = spaceMessage.getContent().publisher;
            // For message type 9, the publisher avatar and name are left unset, so toContentValues
            // leaves those columns as they were.
            if (!String.valueOf(9).equals(itemType)) {
                item.publisherAvatar = spaceMessage.getContent().avatar;
                item.publisherName = spaceMessage.getContent().name;
            }
            item.publisherTime = spaceMessage.getContent().time;
            item.flag = spaceMessage.getContent().flag;
        }

        item.publisherType = spaceMessage.getMessage_type();
        String itemCode = "";

        // Space type 7 forces code "23" and sets no codeType. Any other space type derives the
        // code from the message type. For example, message type "14" becomes code "12", which
        // gives code_type_spacemessage.
        if (String.valueOf(7).equals(spaceMessage.getSpace_type())) {
            itemCode = "23";
            item.code = itemCode;
        } else {
            String codeType = toInternalType(spaceMessage.getMessage_type());
            itemCode = codeType;
            item.codeType = toCodeType(codeType);
            item.code = codeType;
        }
        // Message info is read by numeric key: 1 is the pk status, 2 is a score that replaces the
        // content score only when non-empty, and 19 is the pair marker. For code "23", key 22
        // replaces the praise count.
        if (spaceMessage.getMessageInfo() != null) {
            item.pkStatus = spaceMessage.getMessageInfo().get(1);
            String pkScore = spaceMessage.getMessageInfo().get(2);
            if (!TextUtils.isEmpty(pkScore)) {
                item.totalScore = pkScore;
            }
            item.isPair = spaceMessage.getMessageInfo().get(19);
            if ("23".equals(itemCode)) {
                item.praised = spaceMessage.getMessageInfo().get(22);
            }
            // A missing or non-numeric key 23 makes parseInt throw NumberFormatException, which is
            // caught here and leaves pairType as it was.
            try {
                item.pairType = Integer.parseInt(spaceMessage.getMessageInfo().get(23));
            } catch (NumberFormatException e) {

            }

        }

        return item;
    }

    /**
     * Fills title, label, stationery, image and extraType. Only the parameters userId, itemId,
     * title and label feed values that reach the item. extraType starts at 4 and the last sync
     * file of type 4, 5 or 6 decides it: 5, 7 or 6. For example, an image file followed by a type
     * 6 file ends at 6.
     */
    private void fillContentFields(final SpaceMessage spaceMessage, final WaterfallItem item,
                                   String imageUrl, String title, int hasImage, int itemLimit, String label,
                                   String largeUrl, int imageWidth, int imageHeight, int srcHeight, int srcWidth,
                                   String itemId, String userId, String albumId, int itemCount) {
        if (spaceMessage.getContent() == null) return;
        List<MContent> contentList = spaceMessage.getContent().content;

        // the first item entry decides whose text and images are used
        for (MContent content : contentList) {
            // A non-numeric type is logged and read as 0, so it never matches 25.
            int type = 0;
            try {
                type = Integer.parseInt(content.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (type == 25) {
                userId = content.getItem();
                break;
            }
        }

        int extraType = 4;

        // Each entry is parsed in its own try, so a bad entry is logged and the scan goes on with
        // the next one.
        for (MContent content : contentList) {
            try {
                switch (Integer.parseInt(content.getType())) {
                    case 0:
                        // Text entries count only when they belong to the chosen user, and a later
                        // match replaces an earlier one. With no type 25 entry, userId stays null
                        // and no text or image is picked.
                        if (!TextUtils.isEmpty(userId) && userId.equals(content.getItem())) {
                            itemId = content.getMessage();
                        }
                        break;
                    case 12:
                        title = content.getMessage();
                        break;
                    case 28:
                        item.stationery = (Stationery) content.getBase();
                        break;
                    case 7:
                        SyncFile syncFile = (SyncFile) content.getBase();
                        if (syncFile == null) {
                            break;
                        }
                        switch (Integer.parseInt(syncFile.type)) {
                            case 3:
                                // fillSyncFileImage keeps the first image only, so later images
                                // from the same user leave the item unchanged.
                                if (!TextUtils.isEmpty(userId) && userId.equals(syncFile.user_id)) {
                                    fillSyncFileImage(item, label, syncFile, hasImage, imageWidth, imageHeight);
                                }
                                break;
                            case 4:
                                extraType = 5;
                                if (TextUtils.isEmpty(albumId)) {
                                    albumId = syncFile.name;
                                }

                                break;
                            case 5:
                                extraType = 7;
                                if (!TextUtils.isEmpty(userId) && userId.equals(syncFile.user_id)) {
                                    fillSyncFileImage(item, label, syncFile, hasImage, imageWidth, imageHeight);
                                }
                                break;
                            case 6:
                                extraType = 6;
                                break;
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //filter goods tags
        Set<GoodsItem> goodsSet = new HashSet<GoodsItem>();
        // A non-numeric type reads as 0 here, so such an item is skipped, as in the loops above.
        for (MContent content : contentList) {
            int type = ValueParser.parseInt(content.getType());
            if (type == 24) {
                goodsSet.add((GoodsItem) content.getBase());
            }
        }

        // The label is the chosen user's text with goods tags replaced from the type 24 entries.
        // The title falls back to this label when no type 12 title is present.
        label = IconLoader.replaceGoodsTags(itemId, goodsSet);

        if (!StringUtils.allBlank(title)) {
            item.title = title;
        } else {
            item.title = label;
        }
        item.label = label;
        item.extraType = extraType;
    }

    /**
     * Fills the item only while its imageUri is empty, so the first call wins. On a low-resolution
     * screen the TELTANO_160 suffix is added to the thumbnail URL. Without usable metadata the
     * passed width and height stay, which is -1 from fillContentFields, and both source sizes stay
     * 0.
     */
    private void fillSyncFileImage(final WaterfallItem item, String albumId, final SyncFile syncFile, int itemCount, int imageWidth, int imageHeight) {
        if (item != null && TextUtils.isEmpty(item.imageUri)) {
            String imageUrl = syncFile.sub_uri;
            if (lowResolution) {
                imageUrl = syncFile.sub_uri + DownloadConstants.ImageSize.TELTANO_160;
            }
            int srcHeight = 0;
            int srcWidth = 0;
            if (!StringUtils.isBlank(syncFile.meta_data)) {
                try {
                    FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(syncFile.meta_data, FileMetaData.class);
                    if (fileMetaData != null) {
                        imageWidth = fileMetaData.thumbnailWidth;
                        imageHeight = fileMetaData.thumbnailHeight;
                        srcHeight = fileMetaData.srcHeight;
                        srcWidth = fileMetaData.srcWidth;
                        // A missing source size falls back to the thumbnail size. For example,
                        // thumbnail 200x300 with srcWidth 0 stores source 200x300.
                        if (srcHeight <= 0 || srcWidth <= 0) {
                            srcHeight = imageHeight;
                            srcWidth = imageWidth;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            item.imageUri = imageUrl;
            item.imageWidth = imageWidth;
            item.imageHeight = imageHeight;
            item.srcHeight = srcHeight;
            item.srcWidth = srcWidth;
        }
    }

    /**
     * 填充item 为保存缓存做数据准备
     */
    private boolean fillItemFromContents(final SpaceMessage spaceMessage, final WaterfallItem item,
                                         int voiceCount, int syncFileCount, int syncFileCount2, int imageCount,
                                         int videoCount, String labelContainer, String titleContainer, String audioUri, String imageUri,
                                         String imageLargeUri, String videoUri, String videoCoverUri, int imageWidth,
                                         int imageHeight, long durationFileSize, int extraType) {
        // A message without content leaves the item's content fields unset and still returns true.
        if (spaceMessage.getContent() == null) return true;
        List<MContent> contentList = spaceMessage.getContent().content;
        int srcHeight = 0;
        int srcWidth = 0;
        for (MContent content : contentList) {
            try {
                switch (Integer.parseInt(content.getType())) {
                    case 0:
                        labelContainer = content.getMessage();
                        break;
                    case 12:
                        titleContainer = content.getMessage();
                        break;
                    case 28:
                        try {
                            item.stationery = (Stationery) content.getBase();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        syncFileCount++;
                        break;
                    case 7:
                        SyncFile syncFile = (SyncFile) content.getBase();
                        if (syncFile == null) {
                            break;
                        }
                        switch (Integer.parseInt(syncFile.type)) {
                            case 2:
                                syncFileCount2++;
                                break;
                            case 3:
                                imageCount++;
                                // The first image supplies the thumbnail from sub_uri and the
                                // large image from uri. The second image's sub_uri goes to
                                // videoUri and the third to videoCoverUri; further images only
                                // raise imageCount.
                                if (TextUtils.isEmpty(imageUri)) {
                                    if (TextUtils.isEmpty(imageLargeUri)) {
                                        imageLargeUri = syncFile.uri;
                                    }
                                    imageUri = syncFile.sub_uri;
                                    if (lowResolution) {
                                        imageUri = syncFile.sub_uri + DownloadConstants.ImageSize.TELTANO_160;
                                    }
                                    boolean hasGifFlag = false;
                                    if (!TextUtils.isEmpty(syncFile.meta_data)) {
                                        try {
                                            FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(syncFile.meta_data, FileMetaData.class);
                                            if (fileMetaData != null) {
                                                imageWidth = fileMetaData.thumbnailWidth;
                                                imageHeight = fileMetaData.thumbnailHeight;
                                                srcHeight = fileMetaData.srcHeight;
                                                srcWidth = fileMetaData.srcWidth;
                                                // hasGifFlag is true only when the metadata parses
                                                // and its raw text contains "gifFlag". A parse
                                                // failure therefore also falls through to the
                                                // file-extension check below.
                                                hasGifFlag = syncFile.meta_data.contains("gifFlag");
                                                if (hasGifFlag && fileMetaData.gifFlag) {
                                                    extraType = 9;
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    //如果有gifFlag字段，用上面的标记。如果没有，判断local_uri里面后缀名是不是.gif来打标记
                                    if (!hasGifFlag) {
                                        // The extension check ignores case, so "PIC.GIF" also
                                        // counts as a GIF.
                                        if (syncFile.local_uri != null && syncFile.local_uri.toLowerCase().endsWith(".gif")) {
                                            extraType = 9;
                                        }
                                    }
                                } else if (TextUtils.isEmpty(videoUri)) {
                                    videoUri = syncFile.sub_uri;
                                } else if (TextUtils.isEmpty(videoCoverUri)) {
                                    videoCoverUri = syncFile.sub_uri;
                                }
                                break;
                            case 4:
                                voiceCount++;
                                extraType = 1;
                                if (TextUtils.isEmpty(audioUri)) {
                                    audioUri = syncFile.name;
                                }
                                // Only the first positive file size is kept; a later voice clip
                                // does not replace it.
                                if (durationFileSize <= 0) {
                                    AudioFileMetadata audioFileMetadata = JsonSerializer.fromJsonSafe(syncFile.meta_data, AudioFileMetadata.class);
                                    durationFileSize = audioFileMetadata.fileSize;
                                }
                                break;
                            case 5:
                                videoCount++;
                                extraType = 3;
                                // A video supplies the thumbnail only when no image came before
                                // it. Its sub_uri is used for both the thumbnail and the large
                                // image, and no low-resolution suffix is added.
                                if (TextUtils.isEmpty(imageUri)) {
                                    if (TextUtils.isEmpty(imageLargeUri)) {
                                        imageLargeUri = syncFile.sub_uri;
                                    }
                                    imageUri = syncFile.sub_uri;
                                    if (!TextUtils.isEmpty(syncFile.meta_data)) {
                                        try {
                                            FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(syncFile.meta_data, FileMetaData.class);
                                            if (fileMetaData != null) {
                                                imageWidth = fileMetaData.thumbnailWidth;
                                                imageHeight = fileMetaData.thumbnailHeight;
                                                srcHeight = fileMetaData.srcHeight;
                                                srcWidth = fileMetaData.srcWidth;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (TextUtils.isEmpty(videoUri)) {
                                    videoUri = syncFile.sub_uri;
                                } else if (TextUtils.isEmpty(videoCoverUri)) {
                                    videoCoverUri = syncFile.sub_uri;
                                }
                                break;
                            case 6:
                                extraType = 2;
                                break;
                        }
                        break;
                    case 56:
                        item.totalScore = content.getMessage();
                        break;
                    case 53:
                        item.webLink = content.getMessage();
                        break;
                    case 40:
                        item.pairNumber = content.getItem();
                        break;
                    case 33:
                        // A test entry's title and cover are applied when present, and its height
                        // always replaces the image height.
                        TestContent test = (TestContent) content.getBase();
                        if (test != null) {
                            if (test.title != null) {
                                titleContainer = test.title;
                            }
                            if (test.cover != null) {
                                imageUri = test.cover;
                            }
                            imageHeight = test.height;
                            titleContainer = test.title;
                        }
                        break;
                    default:
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        //filter goods tags
        Set<GoodsItem> goodsSet = new HashSet<GoodsItem>();
        for (MContent content : contentList) {
            int type = ValueParser.parseInt(content.getType());
            if (type == 24) {
                goodsSet.add((GoodsItem) content.getBase());
            }
        }

        // Goods tags are replaced in the label before it becomes the title or label.
        labelContainer = IconLoader.replaceGoodsTags(labelContainer, goodsSet);

        item.largeImage = imageLargeUri;
        item.imageUri = imageUri;
        // Without a web link a title entry is preferred and the label is the fallback; with a web
        // link the order is reversed. For example, label "hello", title "T" and a link give title
        // "hello".
        if (TextUtils.isEmpty(item.webLink)) {
            if (!StringUtils.allBlank(titleContainer)) {
                item.title = titleContainer;
            } else {
                item.title = labelContainer;
            }
        } else {
            if (!StringUtils.allBlank(labelContainer)) {
                item.title = labelContainer;
            } else {
                item.title = titleContainer;
            }
        }
        item.label = labelContainer;
        item.imageWidth = imageWidth;
        item.imageHeight = imageHeight;
        // fall back to the thumbnail size when the source size is missing
        if (srcWidth <= 0 || srcHeight <= 0) {
            srcWidth = imageWidth;
            srcHeight = imageHeight;
        }
        item.srcHeight = srcHeight;
        item.srcWidth = srcWidth;
        item.extraType = extraType;
        return true;
    }

    /**
     * A row counts as present only when infoId, infoArea and pageIndex all match. A query error is
     * logged and reported as absent, so SaveItemTask will then insert.
     */
    private boolean existsInDb(final WaterfallItem item, final SQLiteDatabase db) {
        String selection = " _info_id = ? and _info_area = ? and _page_index = ? ";
        String[] selectionArgs = new String[]{String.valueOf(item.infoId), String.valueOf(item.infoArea),
                String.valueOf(item.pageIndex)};
        Cursor cursor = null;
        try {
            cursor = db.query("_waterfall", null, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Removes the id from both _waterfall and _waterfall_hot. The refresh broadcast goes out only
     * when at least one row was removed, and the return value is the total from both tables.
     */
    public int deleteByInfoId(final String infoId, final SQLiteDatabase db) {
        String where = "_info_id=?";
        String[] args = new String[]{infoId};
        int deleted1 = db.delete("_waterfall", where, args);
        int deleted2 = db.delete("_waterfall_hot", where, args);
        if (deleted1 > 0 || deleted2 > 0) {
            sendRefreshBroadcast(infoId, false);
        }
        return deleted1 + deleted2;
    }

    /**
     * infoId is attached only when non-empty, and the force flag only when true, so receivers see
     * the extras missing rather than empty.
     */
    public static void sendRefreshBroadcast(final String infoId, boolean forceRefresh) {
        Intent myIntent = new Intent(BroadcastActions.waterfallNotifyAction);
        if (!TextUtils.isEmpty(infoId)) {
            myIntent.putExtra("infoId", infoId);
        }
        if (forceRefresh) {
            myIntent.putExtra("force_refresh_waterfall", true);
        }
        BaseApplication.getInstance().sendBroadcast(myIntent);
    }

    /**
     * Upserts one item from the database task queue. It inserts when no row matches the item's
     * infoId, infoArea and pageIndex, and updates otherwise. The home notification runs in
     * finally, so it is sent even when the write fails. execute always returns false.
     */
    public static class SaveItemTask extends TaskExecutor.DatabaseTask {

        private WaterfallItem item;

        public SaveItemTask(final WaterfallItem item) {
            this.item = item;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            try {
                if (!WaterfallProcessor.getInstance().existsInDb(item, db)) {
                    WaterfallProcessor.getInstance().insertRow(item, db);
                } else {
                    WaterfallProcessor.getInstance().updateRow(item, db);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                WaterfallProcessor.getInstance().notifyWaterfallChanged(null);
            }
            return false;
        }
    }

    /**
     * Updates every _waterfall row with this infoId, across all areas and pages, and does not
     * touch _waterfall_hot. String.valueOf turns a null count into the text "null".
     */
    private static void updateCounts(final String infoId,
                                     final String praised, final String comment, final String forward, final SQLiteDatabase db) {
        String sql = "UPDATE _waterfall SET "
                + "_praised = ?, "
                + "_comment = ?, "
                + "_forward = ?"
                + " where _info_id = ?";
        db.execSQL(sql, new Object[]{String.valueOf(praised), String.valueOf(comment), String.valueOf(forward),
                String.valueOf(infoId)});
    }

    /**
     * Holds new counts for one info id until the task runs. A null infoId returns false without
     * touching the database; otherwise it writes the counts and returns true.
     */
    public static class UpdateCountsTask extends TaskExecutor.DatabaseTask {

        private String infoId;
        private String praised;
        private String comment;
        private String forward;

        public UpdateCountsTask(final String infoId, final String praised, final String comment, final String forward) {
            this.infoId = infoId;
            this.praised = praised;
            this.comment = comment;
            this.forward = forward;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            if (infoId == null) return false;
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            WaterfallProcessor.updateCounts(infoId, praised, comment, forward, db);
            return true;
        }
    }

    /**
     * infoArea filters on _page_index, and -1 turns that filter off. layer filters on _info_area
     * and is placed into the SQL text as given; null turns that filter off. The publisher name
     * prefers a non-blank friend alias, then the friend name, then the stored name. Rows are
     * ordered newest first, and limit start,length skips start rows, so 20,10 returns rows 21 to
     * 30.
     */
    public Cursor getCursor(final Context context1, final int infoArea, final String layer, final int start, final int length) {
        // Only the first caller's context is kept; later calls do not replace it.
        if (WaterfallProcessor.context == null) {
            WaterfallProcessor.context = context1;
        }
        AppLogger.debug("MainFragment", "getCursor ===> table:", "_waterfall", " item limit:",
                start, ",", length);

        String queryCommand = "SELECT w.*, f._flag as _flag, w._flag as _message_flag, case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else w._publisher_name end _publisher_name FROM "
                + "_waterfall" + " w left join _friends f on f._friend_id=w._publisher_id WHERE 1=1";
        if (layer != null) {
            queryCommand += " AND w._info_area=" + layer;
        }
        if (infoArea != -1) {
            queryCommand += " AND w._page_index=" + infoArea;
        }
        queryCommand += " order by w._publisher_time desc limit " + start + ","
                + length;
        Cursor cursor = DatabaseHelper.getInstance().query(queryCommand);
        return cursor;
    }

    /**
     * 通知waterfall 默认区域刷新
     */
    public boolean notifyWaterfallChanged(WaterfallItem info) throws Exception {
        if (context != null) {
            context.getContentResolver().notifyChange(ContentUris2.showMessageToHomeUri, null);
        }
        return false;
    }

    /**
     * toContentValues leaves out empty strings and non-positive numbers, so those columns keep
     * their stored values. For example, an item with an empty praised keeps the row's old
     * _praised.
     */
    public void updateRow(final WaterfallItem item, final SQLiteDatabase db) throws Exception {
        String where = "_info_id=? AND _info_area=? AND _page_index=? ";
        db.update("_waterfall", toContentValues(item), where, new String[]{item.infoId, String.valueOf(item.infoArea), String.valueOf(item.pageIndex)});
    }

    /**
     * Columns left out by toContentValues take the table defaults.
     */
    public void insertRow(final WaterfallItem item, final SQLiteDatabase db) throws Exception {
        db.insert("_waterfall", null, toContentValues(item));
    }

    /**
     * The campus home URI is always notified. Page index 3, 4, 5, 6, 10 or 7 also notifies its own
     * URI, and other indexes or a null item notify only the home URI. The context is set to the
     * application first, which also lets notifyWaterfallChanged work afterwards.
     */
    public boolean notifyPageChanged(WaterfallItem item) throws Exception {
        context = BaseApplication.getInstance();
        context.getContentResolver().notifyChange(ContentUris2.campusHomeUri, null);
        if (item != null) {
            switch (item.pageIndex) {
                case 3:
                    context.getContentResolver().notifyChange(ContentUris2.campusHomePhotoUri, null);
                    break;
                case 4:
                    context.getContentResolver().notifyChange(ContentUris2.campusHomeAudioUri, null);
                    break;
                case 5:
                    context.getContentResolver().notifyChange(ContentUris2.campusHomeVideoUri, null);
                    break;
                case 6:
                    context.getContentResolver().notifyChange(ContentUris2.campusHomeVoiceUri, null);
                    break;
                case 10:
                    context.getContentResolver().notifyChange(ContentUris2.campusHomeDefaultUri, null);
                    break;
                case 7:
                    context.getContentResolver().notifyChange(ContentUris2.campusHomePkUri, null);
                    break;
            }
        }
        return false;
    }

    @Override
    protected Class<WaterfallItem> getElementClass() {
        return WaterfallItem.class;
    }

    /**
     * Updates the name and avatar in both _waterfall and _waterfall_hot. It returns true when any
     * row in either table changed. A null name or avatar is put as-is, so it is stored as NULL.
     */
    public boolean updatePublisher(String userId, String userName, String avatar, final SQLiteDatabase db) {
        int updatedRows = 0;
        ContentValues values = new ContentValues();
        values.put("_publisher_name", userName);
        values.put("_publisher_avatar", avatar);
        String where = "_publisher_id=?";
        updatedRows += db.update("_waterfall", values, where, new String[]{userId});
        updatedRows += db.update("_waterfall_hot", values, where, new String[]{userId});
        return updatedRows > 0;
    }

    /**
     * Numbers are written only when positive and strings only when non-empty. The exception is
     * _page_index, which is always written, including 0. Stationery fields are written one by one,
     * each only when non-empty.
     */
    private ContentValues toContentValues(WaterfallItem item) {
        ContentValues values = new ContentValues();
        if (item.imageWidth > 0) {
            values.put("_image_w", item.imageWidth);
        }
        if (item.imageHeight > 0) {
            values.put("_image_h", item.imageHeight);
        }
        if (item.srcWidth > 0) {
            values.put("_src_w", item.srcWidth);
        }
        if (item.srcHeight > 0) {
            values.put("_src_h", item.srcHeight);
        }
        if (item.infoArea > 0) {
            values.put("_info_area", item.infoArea);
        }
        if (item.extraType > 0) {
            values.put("_extra_type", item.extraType);
        }
        values.put("_page_index", item.pageIndex);
        if (item.flag > 0) {
            values.put("_flag", item.flag);
        }
        if (item.videoScheduleStartTime > 0) {
            values.put("_video_schedule_start_time", item.videoScheduleStartTime);
        }
        if (item.videoScheduleEndTime > 0) {
            values.put("_video_schedule_end_time", item.videoScheduleEndTime);
        }
        if (!TextUtils.isEmpty(item.infoId)) {
            values.put("_info_id", item.infoId);
        }

        if (!TextUtils.isEmpty(item.imageUri)) {
            values.put("_image", item.imageUri);
        }
        if (!TextUtils.isEmpty(item.label)) {
            values.put("_label", item.label);
        }
        if (!TextUtils.isEmpty(item.title)) {
            values.put("_title", item.title);
        }
        if (!TextUtils.isEmpty(item.comment)) {
            values.put("_comment", item.comment);
        }
        if (!TextUtils.isEmpty(item.forward)) {
            values.put("_forward", item.forward);
        }
        if (!TextUtils.isEmpty(item.praised)) {
            values.put("_praised", item.praised);
        }
        if (!TextUtils.isEmpty(item.publisherId)) {
            values.put("_publisher_id", item.publisherId);
        }
        if (!TextUtils.isEmpty(item.publisherType)) {
            values.put("_publisher_type", item.publisherType);
        }
        if (!TextUtils.isEmpty(item.publisherAvatar)) {
            values.put("_publisher_avatar", item.publisherAvatar);
        }
        if (!TextUtils.isEmpty(item.publisherName)) {
            values.put("_publisher_name", item.publisherName);
        }
        if (!TextUtils.isEmpty(item.publisherTime)) {
            values.put("_publisher_time", item.publisherTime);
        }
        if (!TextUtils.isEmpty(item.code)) {
            values.put("_code", item.code);
        }
        if (!TextUtils.isEmpty(item.codeType)) {
            values.put("_code_type", item.codeType);
        }
        if (!TextUtils.isEmpty(item.largeImage)) {
            values.put("_large_image", item.largeImage);
        }
        if (!TextUtils.isEmpty(item.pkStatus)) {
            values.put("_pk_status", item.pkStatus);
        }
        if (!TextUtils.isEmpty(item.totalScore)) {
            values.put("_total_score", item.totalScore);
        }
        if (!TextUtils.isEmpty(item.ownerId)) {
            values.put("_owner_id", item.ownerId);
        }
        if (item.stationery != null) {
            if (!TextUtils.isEmpty(item.stationery.name)) {
                values.put("_stationery_name", item.stationery.name);
            }
            if (!TextUtils.isEmpty(item.stationery.fontSize)) {
                values.put("_stationery_font_size", item.stationery.fontSize);
            }
            if (!TextUtils.isEmpty(item.stationery.textColor)) {
                values.put("_stationery_text_color", item.stationery.textColor);
            }
        }
        if (!TextUtils.isEmpty(item.pairNumber)) {
            values.put("_pair_number", item.pairNumber);
        }
        if (!TextUtils.isEmpty(item.isPair)) {
            values.put("_is_pair", item.isPair);
        }
        if (!TextUtils.isEmpty(item.webLink)) {
            values.put("_web_link", item.webLink);
        }
        return values;
    }
}

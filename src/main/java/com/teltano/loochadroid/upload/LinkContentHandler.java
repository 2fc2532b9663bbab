/*
 * Uploads a link and converts it to content in two steps: upload2 posts the link text as a form
 * field to the file-link endpoint and stores the returned sync file on the item, then convert
 * builds a type 7 MContent from that sync file. convert therefore depends on upload2 having
 * succeeded first.
 */
package com.teltano.loochadroid.upload;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.Link;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.FileProcessor;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LinkContentHandler extends ContentHandler<Link>{
    private static String TAG = LinkContentHandler.class.getSimpleName();

    @Override
    public Class getItemClass() {
        return Link.class;
    }


    @Override
    public void upload2(Link item, boolean spaceMessage) throws Exception {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaSettings.getLoginUserId());
        List<FormField> attaches = new ArrayList<FormField>();
        FormField formField = new StringFormField();
        formField.setName("link");
        formField.setBody(item.link);
        attaches.add(formField);

        ServerResponse serverResponse = FileProcessor.getInstance()
                .postJson(headers, CampusApiPaths.fileLink,
                        (Object) null, attaches, ServerResponse.class);
        // A null response leaves syncFile unchanged, so a later convert may return null.
        if (serverResponse != null) {
            item.syncFile = serverResponse.syncfile;
        }
    }

    @Override
    public MContent convert(Link item) {
        MContent content = null;
        // Without a sync file the result is null rather than an empty content.
        if (item.syncFile == null) {
            AppLogger.warn(TAG, "syncfile null");
        } else {
            content = new MContent();
            content.setType(String.valueOf(7));
            content.setItem(item.syncFile.getId());
            String object = null;
            // A serialization failure is printed and leaves object data null while the content is
            // still returned.
            try {
                object = JsonSerializer.toJsonSafe(item.syncFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            content.setObject_data(object);
        }
        return content;
    }
}

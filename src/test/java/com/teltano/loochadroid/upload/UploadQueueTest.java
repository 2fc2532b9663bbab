/*
 * Registers test handlers on the UploadManager singleton, checks that they are found again by the
 * class their getEntityClass returns, and runs an UploadTask for an Upload of that class. NoteTask
 * sends a message and returns a fixed result that must reach the progress listener. MarkBatch
 * records the order of its remote and local steps for a batch Upload.
 */
package com.teltano.loochadroid.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.teltano.loochadroid.model.Upload;
import com.teltano.loochadroid.model.server.MContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The upload queue finds a message's and a batch item's handler by class and runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadQueueTest {

    static class Note {
    }

    static class NoteTask extends BaseUploadTask<Note> {
        /**
         * send returns 7 so the test can see that exact value arrive in onResult.
         */
        @Override
        public int send(Note data, List<MContent> attach, Object relatedObject) {
            return 7;
        }

        @Override
        public Class getEntityClass() {
            return Note.class;
        }
    }

    static class Mark {
    }

    static class MarkBatch extends BatchHandler<Mark> {
        /**
         * Holds each step's name in call order.
         */
        final List<String> steps = new ArrayList<String>();

        @Override
        public Class getEntityClass() {
            return Mark.class;
        }

        @Override
        public void saveLocal(Mark entity) {
            steps.add("local");
        }

        @Override
        public void syncRemote(Mark entity) {
            steps.add("remote");
        }

        @Override
        public void onComplete(Object id) {
        }
    }

    @Test
    public void messageIsSentByItsRegisteredTaskAndItsResultReported() throws Exception {
        NoteTask task = new NoteTask();
        UploadManager.getInstance().registerHandler(task);
        // getMsgHandler finds the handler by the entity class, here Note.class.
        assertSame(task, UploadManager.getMsgHandler(Note.class));

        Upload upload = new Upload(new Note(), new ArrayList<Object>(), 1);
        // Integer.MIN_VALUE marks that no result has arrived, so a missing callback fails the
        // first assertion.
        final int[] result = {Integer.MIN_VALUE};
        new UploadTask(upload, new EmptyProgressListener() {
            @Override
            public void onResult(int r) {
                result[0] = r;
            }
        }).execute();

        // The result is read right after execute(), so the send and the callback must finish
        // within that call.
        assertEquals(7, result[0]);
        assertEquals(3, upload.state);
    }

    @Test
    public void batchItemIsSyncedThenSavedByItsRegisteredHandler() throws Exception {
        MarkBatch batch = new MarkBatch();
        UploadManager.getInstance().registerHandler(batch);
        // The batch handler is looked up through getDeleteHandler with Mark.class.
        assertSame(batch, UploadManager.getDeleteHandler(Mark.class));

        // The Upload carries a list holding one Mark as its items.
        Upload upload = new Upload(1, null, 0, new ArrayList<Object>(Arrays.asList(new Mark())), 1);
        new UploadTask(upload).execute();

        // The remote sync runs before the local save.
        assertEquals(Arrays.asList("remote", "local"), batch.steps);
    }
}

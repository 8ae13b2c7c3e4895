package com.newstand.tasks;


public class DeleteClipingsAsyncTask {

    public DeleteClipingsAsyncTask(IDeleteClip listener, String[] clipIds, String magId) {
    }

    public interface IDeleteClip {
        void onClipDeleted();
    }
}

package com.newstand.tasks;

import com.newstand.model.IssueDetailsHolder;

public class GetMagazineSpecialIssuesTask {

    public GetMagazineSpecialIssuesTask(IGetMagazineSpecialIssueTask listener, String magId) {
    }

    public interface IGetMagazineSpecialIssueTask {
        void onSpecialIssueCompleted(IssueDetailsHolder mSpecialIssuesHolder);

        void onSpecialIssueFailed();
    }
}

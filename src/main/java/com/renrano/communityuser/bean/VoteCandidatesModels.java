/*
 * A vote option with an id, name and value, plus a selection flag kept only on this object; id and
 * name also have setters, so an option can be built in code.
 */
package com.renrano.communityuser.bean;

/**
 * 投票候选项；candidate 为本地是否选中。
 */
public class VoteCandidatesModels {
    private String voteCandidateId;
    private String voteCandidateName;
    private String voteCandidateValue;
    /**
     * Defaults to false, so every option starts unselected. For single-choice voting a caller must
     * clear the other options itself, because nothing here does.
     */
    private boolean candidate;

    public String getVoteCandidateId() {
        return voteCandidateId;
    }

    public String getVoteCandidateName() {
        return voteCandidateName;
    }

    public String getVoteCandidateValue() {
        return voteCandidateValue;
    }

    public boolean isCandidate() {
        return candidate;
    }

    public void setCandidate(boolean candidate) {
        this.candidate = candidate;
    }

    public void setVoteCandidateId(String voteCandidateId) {
        this.voteCandidateId = voteCandidateId;
    }

    public void setVoteCandidateName(String voteCandidateName) {
        this.voteCandidateName = voteCandidateName;
    }
}

package com.melratec.android.activities.social;

import com.selranex.leaguenet.api.Competition;
import com.selranex.leaguenet.api.Competitor;
import com.selranex.leaguenet.api.HomeAway;
import com.selranex.leaguenet.api.Team;
import com.melratec.android.parcelable.ScoreDetails;

import java.util.Set;

public class TweetCreator {

    /**
     * Status details are compared with equals, so case and spacing must match exactly. A status
     * that matches none of these counts as none of them.
     */
    private static final String STATUS_POSTPONED = "Postponed";
    private static final String STATUS_FORFEIT = "Forfeit";
    private static final String STATUS_CANCELLED = "Cancelled";
    private static final String STATUS_FINAL = "Final";
    private static final String STATUS_IN_PROGRESS = "In progress";
    
    /**
     * Requires game.getStatus() to be non-null. The ScoreDetails overloads below test the same
     * strings against gameStatus.
     */
    protected boolean isPostponed(Competition game) {
        return STATUS_POSTPONED.equals(game.getStatus().getDetail());
    }
    
    protected boolean isForfeit(Competition game) {
        return STATUS_FORFEIT.equals(game.getStatus().getDetail());
    }
    
    protected boolean isCancelled(Competition game) {
        return STATUS_CANCELLED.equals(game.getStatus().getDetail());
    }
    
    protected boolean isFinal(Competition game) {
        return STATUS_FINAL.equals(game.getStatus().getDetail());
    }
    
    protected boolean isInProgress(Competition game) {
        return STATUS_IN_PROGRESS.equals(game.getStatus().getDetail());
    }
    
    protected boolean isPostponed(ScoreDetails scoreDetails) {
        return STATUS_POSTPONED.equals(scoreDetails.gameStatus);
    }
    
    protected boolean isForfeit(ScoreDetails scoreDetails) {
        return STATUS_FORFEIT.equals(scoreDetails.gameStatus);
    }
    
    protected boolean isCancelled(ScoreDetails scoreDetails) {
        return STATUS_CANCELLED.equals(scoreDetails.gameStatus);
    }
    
    protected boolean isFinal(ScoreDetails scoreDetails) {
        return STATUS_FINAL.equals(scoreDetails.gameStatus);
    }
    
    protected boolean isInProgress(ScoreDetails scoreDetails) {
        return STATUS_IN_PROGRESS.equals(scoreDetails.gameStatus);
    }
    
    /**
     * Creates a custom Tweet message for the given game score, with the given comment attached to the front.
     *
     * @param scoreDetails the game score
     * @param comment the comment to attach to the front of the message
     * @return the custom Tweet message
     */
    public String createTweet(ScoreDetails scoreDetails, String comment) {
        // Puts the comment before the abbreviated score in parentheses, e.g. "Nice win (ABC 5 -
        // XYZ 3 - FINAL)".
        StringBuffer msg = new StringBuffer();
        msg.append(comment);
        msg.append(" ")
            .append("(")
            .append(createTweet(scoreDetails, true))
            .append(")");
        return msg.toString();
    }
    
    /**
     * Creates a default Tweet message for the given game score.
     *
     * @param scoreDetails the game score
     * @return the default Tweet message
     */
    public String createTweet(ScoreDetails scoreDetails) {
        return createTweet(scoreDetails, false);
    }
    
    /**
     * Creates a Tweet message for the given game score.
     *
     * @param scoreDetails the game score
     * @param abbreviateTeams whether to use the team abbreviations instead of the full names
     * @return the Tweet message
     */
    protected String createTweet(ScoreDetails scoreDetails, boolean abbreviateTeams) {
        // Both point values must parse as integers, even for a postponed game whose score is not
        // shown, or NumberFormatException is thrown.
        int awayPoints = Integer.parseInt(scoreDetails.awayPoints);
        int homePoints = Integer.parseInt(scoreDetails.homePoints);
        
        StringBuffer msg = new StringBuffer();

        // The leading side is written first, and a tie lists home first. Home 3 and away 5 gives
        // "Away 5 - Home 3".
        if(homePoints >= awayPoints) {
            msg.append(abbreviateTeams ? scoreDetails.homeAbbr : scoreDetails.homeTeamName);
            // A postponed game drops both scores, giving "Home vs. Away - POSTPONED".
            if(!isPostponed(scoreDetails)) {
                msg.append(" ").append(homePoints).append(" - ");
            } else {
                msg.append(" vs. ");
            }
            msg.append(abbreviateTeams ? scoreDetails.awayAbbr : scoreDetails.awayTeamName);
            if(!isPostponed(scoreDetails)) {
                msg.append(" ").append(awayPoints);
            }
        } else {
            msg.append(abbreviateTeams ? scoreDetails.awayAbbr : scoreDetails.awayTeamName);
            if(!isPostponed(scoreDetails)) {
                msg.append(" ").append(awayPoints).append(" - ");
            } else {
                msg.append(" vs. ");
            }
            msg.append(abbreviateTeams ? scoreDetails.homeAbbr : scoreDetails.homeTeamName);
            if(!isPostponed(scoreDetails)) {
                msg.append(" ").append(homePoints);
            }
        }
        
        // FINAL is tested first. An unrecognised status adds nothing after the separator, unlike
        // the Competition overload, which falls back to the raw detail.
        msg.append(" - ");
        if(isFinal(scoreDetails)) {
            msg.append("FINAL");
        } else if(isPostponed(scoreDetails)) {
            msg.append("POSTPONED");
        } else if(isCancelled(scoreDetails)) {
            msg.append("CANCELLED");
        } else if(isForfeit(scoreDetails)) {
            msg.append("FORFEIT");
        } else if(isInProgress(scoreDetails)) {
            // In progress keeps its mixed case, while the other statuses are upper-cased.
            msg.append(STATUS_IN_PROGRESS);
        }
        
        if(scoreDetails.recapUrl != null) {
            msg.append(" ").append(scoreDetails.recapUrl);
        }
        return msg.toString();
    }
    
    /**
     * Creates a custom Tweet message for the given game score, with the given comment attached to the front.
     *
     * @param game the game score information
     * @param comment the comment to attach to the front of the message
     * @param hashTags the hash tags to attach to the end of the message
     * @return the custom Tweet message
     */
    public String createTweet(Competition game, String comment, String[] hashTags) {
        StringBuffer msg = new StringBuffer();
        msg.append(comment);
        // Hash tags are withheld from the inner call so they appear once, after the closing
        // parenthesis.
        msg.append(" ")
            .append("(")
            .append(createTweet(game, true, null))
            .append(")");
        
        // A null array adds no tags. Each tag gets a leading space and "#", so {"kickball"} adds "
        // #kickball".
        if(hashTags != null) {
            for(String hashTag : hashTags) {
                msg.append(" ")
                    .append("#")
                    .append(hashTag);
            }
        }
        
        return msg.toString();
    }
    
    /**
     * Creates a Tweet message for the given game score.
     *
     * @param game the game score information
     * @param abbreviateTeams whether to use the team abbreviations instead of the full names
     * @param hashTags the hash tags to attach to the end of the message
     * @return the Tweet message
     */
    public String createTweet(Competition game, boolean abbreviateTeams, String[] hashTags) {

        // Find the home and away team
        Set<Competitor> competitors = game.getCompetitors();
        // Needs one HOME and one AWAY competitor. A missing side throws NullPointerException
        // below, and with duplicates the later one in iteration order wins.
        Competitor home = null, away = null;
        for(Competitor competitor : competitors) {
            if(HomeAway.HOME.equals(competitor.getHomeAway())) {
                home = competitor;
            } else if (HomeAway.AWAY.equals(competitor.getHomeAway())) {
                away = competitor;
            }
        }
        
        StringBuffer msg = new StringBuffer();
        
        // Competitor info must be a Team, or the cast throws ClassCastException.
        Team homeTeam = (Team) home.getCompetitorInfo();
        Team awayTeam = (Team) away.getCompetitorInfo();
        
        if(home.getScore() >= away.getScore()) {
            msg.append(abbreviateTeams ? homeTeam.getAbbreviation() : homeTeam.getName());
            if(!isPostponed(game)) {
                msg.append(" ").append(home.getScore()).append(" - ");
            } else {
                msg.append(" vs. ");
            }
            msg.append(abbreviateTeams ? awayTeam.getAbbreviation() : awayTeam.getName());
            if(!isPostponed(game)) {
                msg.append(" ").append(away.getScore());
            }
        } else {
            msg.append(abbreviateTeams ? awayTeam.getAbbreviation() : awayTeam.getName());
            if(!isPostponed(game)) {
                msg.append(" ").append(away.getScore()).append(" - ");
            } else {
                msg.append(" vs. ");
            }
            msg.append(abbreviateTeams ? homeTeam.getAbbreviation() : homeTeam.getName());
            if(!isPostponed(game)) {
                msg.append(" ").append(home.getScore());
            }
        }
        
        msg.append(" - ");
        if(isFinal(game)) {
            msg.append("FINAL");
        } else if(isPostponed(game)) {
            msg.append("POSTPONED");
        } else if(isCancelled(game)) {
            msg.append("CANCELLED");
        } else if(isForfeit(game)) {
            msg.append("FORFEIT");
        } else if(isInProgress(game)) {
            msg.append(STATUS_IN_PROGRESS);
        } else {
            // Unrecognised statuses fall back to the detail text as given.
            msg.append(game.getStatus().getDetail());
        }
        
        if(game.getRecapWebLink() != null) {
            msg.append(" ").append(game.getRecapWebLink().getHref());
        }
        
        if(hashTags != null) {
            for(String hashTag : hashTags) {
                msg.append(" ")
                    .append("#")
                    .append(hashTag);
            }
        }
        
        return msg.toString();
    }
}

/*
 * Holds one user's compete record as strings: user, compete, bet and vote user ids, bet score and
 * two times.
 */
package com.teltano.loochadroid.model.server;

public class UserCompeteInfo extends BaseServerEntity{
	public static final long serialVersionUID = -8661769016545206635L;
	
	public String user_id;
    public String compete_id;
    public String bet_user_id;   //下注的用户ID
    public String vote_user_id;  //投票的用户ID
    public String bet_score;  //用户下注的分值
    public String time;
    public String update_time;

    public UserCompeteInfo() {
    }

}

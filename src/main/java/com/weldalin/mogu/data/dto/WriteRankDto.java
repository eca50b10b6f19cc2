/*
 * One entry of the writing leaderboard.
 */
package com.weldalin.mogu.data.dto;

public class WriteRankDto {
    public Integer rank;
    public String avatar;
    public String nickname;
    public String uid;
    public Integer vip;
    public Integer words;

    /**
     * Returns the word count followed by 字; 1200 gives "1200字".
     */
    public String getWords() {
        return words + "字";
    }
}

/*
 * Text correction results: a list of corrected sentences, each with its source text, start
 * position, length and a list of revisions. Each revision gives the error type, descriptions,
 * suggested corrections, position and length. Pitaya wraps a result with a string code and message
 * and exposes them through FDResponse.
 */
package com.weldalin.mogu.data.dto;

import com.sellarel.fdroid.mvp.model.api.bean.FDResponse;

import java.io.Serializable;
import java.util.List;

public class TextCorrectDto implements Serializable {
    /** 纠错后的语句 */
    public List<CorrectedSentencesBean> corrected_sentences;

    public static class Pitaya implements FDResponse<TextCorrectDto> {
        public String code;
        public String msg;
        public TextCorrectDto data;

        @Override
        public boolean isSuccess() {
            // Success requires the code string to be exactly "0"; "00" fails here even though
            // getCode parses it to 0.
            return code.equals("0");
        }

        @Override
        public int getCode() {
            // Parses the string code, so a non-numeric code throws NumberFormatException.
            return Integer.parseInt(code);
        }

        @Override
        public String getInfo() {
            return msg;
        }

        @Override
        public TextCorrectDto getData() {
            return data;
        }
    }

    public static class CorrectedSentencesBean implements Serializable {
        /**
         * 修改信息
         */
        public List<RevisionBean> revisions;
        /**
         * 原语句长度
         */
        public Integer sent_length;
        /**
         * 原语句
         */
        public String source_sent;
        /**
         * 原语句位置
         */
        public Integer sent_start;
    }

    public static class RevisionBean implements Serializable {
        public String detail_type;
        public List<String> correction;
        public String edit_type;
        public Boolean confidence;
        public String error_type;
        public String error_desc_zh;
        public String error_desc_sm_zh;
        public String error_desc_en;
        public String error_desc_sm_en;
        public Integer position;
        public Integer length;
    }
}

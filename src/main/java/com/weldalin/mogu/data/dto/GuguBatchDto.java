/*
 * A batch of gugu numbers with its batch id, an mz value and whether mz is used.
 */
package com.weldalin.mogu.data.dto;

import java.util.List;

public class GuguBatchDto {
    public String batchId;
    public Boolean mzIsUsed;
    public String mz;
    public List<String> list;
}

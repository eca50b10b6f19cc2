/*
 * Describes one attribute of a document type as a single bit in a long change-state mask, together
 * with its key, default value, sync flags and validator chain. AttrMarkCreator builds instances,
 * picking each bit from the attribute's position and filling the validators; DocSync later writes
 * the document type when it registers them. has, append and remove test, set and clear this bit in
 * a caller's state, where -1 stands for every attribute.
 */
package com.weldalin.docsync.base;

import com.weldalin.docsync.base.change.ChangeState;
import com.weldalin.docsync.base.exception.ValidateException;
import com.weldalin.docsync.base.validator.BooleanValidator;
import com.weldalin.docsync.base.validator.IntegerValidator;
import com.weldalin.docsync.base.validator.LongValidator;
import com.weldalin.docsync.base.validator.NotNullValidator;
import com.weldalin.docsync.base.validator.StringValidator;
import com.weldalin.docsync.base.validator.Validate;

import java.util.List;

/**
 * 属性标记
 */
public class AttrMark {
    /**
     * Zero until DocSync.registerDocumentType writes the registered type here; validation messages
     * also use it.
     */
    int type;                   // 文档类型
    String key;                 // 字段key
    long mask;                  // 字段掩码
    private Object defaultValue;        // 默认值
    /**
     * Filled by AttrMarkCreator with the type validator first; the type* methods depend on that
     * position.
     */
    List<Validate> validates;   // 有效性验证

    private boolean mappingCidAndSid;   // 是否是cid&sid的外键映射
    private boolean linkParent;         // 是否关联着父级文档类型
    private boolean lazyDownload;       // 是否支持懒下载
    private boolean enableConflict;     // 是否启用冲突检测
    private boolean enableDiffPatch;    // 是否启用差异同步

    /**
     * The shift is done on a long, so positions 0 to 63 give distinct masks; position 3 gives 8.
     * Java keeps only the low six bits of a long shift count, so position 64 would give 1 again.
     */
    AttrMark(String key, int bitIndex) {
        this.key = key;
        this.mask = (long) 1 << bitIndex;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public long getMask() {
        return mask;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isMappingCidAndSid() {
        return mappingCidAndSid;
    }

    void enableMappingCid2Sid(boolean linkParent) {
        this.mappingCidAndSid = true;
        this.linkParent = linkParent;
    }

    public boolean isLinkParent() {
        return linkParent;
    }

    public boolean isLazyDownload() {
        return lazyDownload;
    }

    void enableLazyDownload() {
        this.lazyDownload = true;
    }

    public boolean isEnableConflict() {
        return enableConflict;
    }

    void enableConflict() {
        this.enableConflict = true;
    }

    public boolean isEnableDiffPatch() {
        return enableDiffPatch;
    }

    void enableDiffPatch() {
        this.enableDiffPatch = true;
    }

    /**
     * A state of -1 matches every attribute without consulting ChangeState.
     */
    public boolean has(long state) {
        return state == -1 || ChangeState.has(mask, state);
    }

    /**
     * For example, state 5 (binary 101) with mask 2 gives 7.
     */
    public long append(long state) {
        return state | mask;
    }

    /**
     * -1 is returned unchanged, so an all-attributes state cannot drop a single attribute;
     * otherwise state 7 with mask 2 gives 5.
     */
    public long remove(long state) {
        return state == -1 ? -1 : state & ~mask;
    }

    /**
     * 判断两个状态是否存在冲突，即两个状态都命中时存在冲突
     */
    public boolean hasConflict(long stateA, long stateB) {
        return has(stateA) && has(stateB);
    }

    /**
     * Equality and hashing use only the mask, so marks with the same bit from different document
     * types compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AttrMark)) return false;
        AttrMark attrMark = (AttrMark) obj;
        return mask == attrMark.mask;
    }

    @Override
    public int hashCode() {
        return (int) (mask ^ (mask >>> 32));
    }

    @Override
    public String toString() {
        return "AttrMark{" +
                "type=" + type +
                ", key='" + key + '\'' +
                '}';
    }

    /**
     * The not-null check is repeated before each validator, so null fails at the first one.
     * Validators run in list order, and the first failure's message is thrown.
     */
    public void validate(Object value) throws ValidateException {
        for (Validate validate : validates) {
            if (!NotNullValidator.instance.isValid(value)) {
                throw new ValidateException(NotNullValidator.instance.message(type, key));
            }
            if (!validate.isValid(value)) {
                throw new ValidateException(validate.message(type, key));
            }
        }
    }

    /**
     * Document ID marks start with a DocumentIdValidator, so all four type checks return false for
     * them.
     */
    public boolean typeBoolean() {
        return validates.get(0) == BooleanValidator.instance;
    }

    public boolean typeInteger() {
        return validates.get(0) == IntegerValidator.instance;
    }

    public boolean typeLong() {
        return validates.get(0) == LongValidator.instance;
    }

    public boolean typeString() {
        return validates.get(0) == StringValidator.instance;
    }
}

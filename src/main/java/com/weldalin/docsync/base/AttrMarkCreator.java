/*
 * Builds, in declaration order, the list of AttrMark objects that describe one document type's
 * attributes. Each add method gives the new mark the bit at the current list size, so the first
 * attribute gets mask 1, the second 2 and the third 4; reordering calls changes every later mask.
 * The overloads fill in defaults and pass through to one full method per value type. That method
 * sets the optional flags and builds the validator list with the type validator first. create
 * hands the result to DocSync.registerDocumentType.
 */
package com.weldalin.docsync.base;

import com.weldalin.docsync.base.validator.BooleanValidator;
import com.weldalin.docsync.base.validator.DocumentIdValidator;
import com.weldalin.docsync.base.validator.IntegerValidator;
import com.weldalin.docsync.base.validator.LengthValidator;
import com.weldalin.docsync.base.validator.LongValidator;
import com.weldalin.docsync.base.validator.MinValidator;
import com.weldalin.docsync.base.validator.StringValidator;
import com.weldalin.docsync.base.validator.Validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 表属性marks创造器。
 *
 * - 必须按顺序定义属性字段。
 */
public class AttrMarkCreator {
    /**
     * Its size is the bit position that the next mark receives.
     */
    private List<AttrMark> attrMarks;

    public static AttrMarkCreator newCreator() {
        return new AttrMarkCreator();
    }

    private AttrMarkCreator() {
        this.attrMarks = new ArrayList<>();
    }

    /**
     * Server and client ID attributes turn on cid/sid mapping and carry only their
     * DocumentIdValidator. They take no lazy-download, conflict or custom validators.
     */
    public AttrMarkCreator addServerDocumentIdAttr(String key, boolean isLinkParent) {
        AttrMark attrMark = new AttrMark(key, attrMarks.size());
        attrMark.enableMappingCid2Sid(isLinkParent);
        attrMark.validates = new ArrayList<>(1);
        attrMark.validates.add(DocumentIdValidator.serverInstance);
        attrMarks.add(attrMark);
        return this;
    }

    public AttrMarkCreator addClientDocumentIdAttr(String key, boolean isLinkParent) {
        AttrMark attrMark = new AttrMark(key, attrMarks.size());
        attrMark.enableMappingCid2Sid(isLinkParent);
        attrMark.validates = new ArrayList<>(1);
        attrMark.validates.add(DocumentIdValidator.clientInstance);
        attrMarks.add(attrMark);
        return this;
    }

    public AttrMarkCreator addBooleanAttr(String key) {
        return addBooleanAttr(key, false, false);
    }

    public AttrMarkCreator addBooleanAttr(String key, boolean enableLazyDownload, boolean enableConflict) {
        return addBooleanAttr(key, enableLazyDownload, enableConflict, Collections.emptyList());
    }

    /**
     * Validators run in list order: the BooleanValidator first, then the caller's list. The
     * shorter overloads pass an empty list and both flags false.
     */
    public AttrMarkCreator addBooleanAttr(String key, boolean enableLazyDownload, boolean enableConflict, List<Validate> validateList) {
        AttrMark attrMark = new AttrMark(key, attrMarks.size());
        if (enableLazyDownload) attrMark.enableLazyDownload();
        if (enableConflict) attrMark.enableConflict();
        attrMark.validates = new ArrayList<>(validateList.size() + 1);
        attrMark.validates.add(BooleanValidator.instance);  // 默认验证
        attrMark.validates.addAll(validateList);            // 自定义验证
        attrMarks.add(attrMark);
        return this;
    }

    public AttrMarkCreator addIntegerAttr(String key) {
        return addIntegerAttr(key, 0);
    }

    public AttrMarkCreator addIntegerAttr(String key, int minValue) {
        return addIntegerAttr(key, minValue, false, false);
    }

    public AttrMarkCreator addIntegerAttr(String key, int minValue, boolean enableLazyDownload, boolean enableConflict) {
        return addIntegerAttr(key, minValue, enableLazyDownload, enableConflict, Collections.emptyList());
    }

    /**
     * The shorter overloads use minValue 0, so values below zero fail the MinValidator. That
     * validator sits second, after the IntegerValidator that AttrMark.typeInteger looks for.
     */
    public AttrMarkCreator addIntegerAttr(String key, int minValue, boolean enableLazyDownload, boolean enableConflict, List<Validate> validateList) {
        AttrMark attrMark = new AttrMark(key, attrMarks.size());
        if (enableLazyDownload) attrMark.enableLazyDownload();
        if (enableConflict) attrMark.enableConflict();
        attrMark.validates = new ArrayList<>(validateList.size() + 1);
        attrMark.validates.add(IntegerValidator.instance);          // 默认验证
        attrMark.validates.add(new MinValidator(minValue));         // 默认验证
        attrMark.validates.addAll(validateList);                    // 自定义验证
        attrMarks.add(attrMark);
        return this;
    }

    /**
     * minValue is an int here; when omitted it is 0, as in the integer overloads.
     */
    public AttrMarkCreator addLongAttr(String key) {
        return addLongAttr(key, 0, false, false);
    }

    public AttrMarkCreator addLongAttr(String key, int minValue) {
        return addLongAttr(key, minValue, false, false);
    }

    public AttrMarkCreator addLongAttr(String key, int minValue, boolean enableLazyDownload, boolean enableConflict) {
        return addLongAttr(key, minValue, enableLazyDownload, enableConflict, Collections.emptyList());
    }

    public AttrMarkCreator addLongAttr(String key, int minValue, boolean enableLazyDownload, boolean enableConflict, List<Validate> validateList) {
        AttrMark attrMark = new AttrMark(key, attrMarks.size());
        if (enableLazyDownload) attrMark.enableLazyDownload();
        if (enableConflict) attrMark.enableConflict();
        attrMark.validates = new ArrayList<>(validateList.size() + 2);
        attrMark.validates.add(LongValidator.instance);             // 默认验证
        attrMark.validates.add(new MinValidator(minValue));         // 默认验证
        attrMark.validates.addAll(validateList);                    // 自定义验证
        attrMarks.add(attrMark);
        return this;
    }

    public AttrMarkCreator addStringAttr(String key, int minLength, int maxLength) {
        return addStringAttr(key, minLength, maxLength, false, false);
    }

    public AttrMarkCreator addStringAttr(String key, int minLength, int maxLength, boolean enableLazyDownload, boolean enableConflict) {
        return addStringAttr(key, minLength, maxLength, enableLazyDownload, enableConflict, false);
    }

    public AttrMarkCreator addStringAttr(String key, int minLength, int maxLength, boolean enableLazyDownload, boolean enableConflict, boolean enableDiffPatch) {
        return addStringAttr(key, minLength, maxLength, enableLazyDownload, enableConflict, enableDiffPatch, Collections.emptyList());
    }

    /**
     * Diff patching is accepted only together with lazy download. Asking for it alone throws
     * IllegalArgumentException before the mark is added, so the list is left unchanged. DocSync
     * further allows at most one such attribute per document type.
     */
    public AttrMarkCreator addStringAttr(String key, int minLength, int maxLength, boolean enableLazyDownload, boolean enableConflict, boolean enableDiffPatch, List<Validate> validateList) {
        AttrMark attrMark = new AttrMark(key, attrMarks.size());
        if (enableLazyDownload) attrMark.enableLazyDownload();
        if (enableConflict) attrMark.enableConflict();
        if (enableDiffPatch) {
            if (!enableLazyDownload) {
                throw new IllegalArgumentException("开启差异同步的属性必须支持懒下载");
            }
            attrMark.enableDiffPatch();
        }
        attrMark.validates = new ArrayList<>(validateList.size() + 2);
        attrMark.validates.add(StringValidator.instance);               // 默认验证
        // The LengthValidator bounds come straight from the caller; even the shortest overload
        // requires both.
        attrMark.validates.add(new LengthValidator(minLength, maxLength));  // 默认验证
        attrMark.validates.addAll(validateList);                        // 自定义验证
        attrMarks.add(attrMark);
        return this;
    }

    /**
     * Returns the list the creator keeps appending to, not a copy, so adding after create also
     * changes the returned list.
     */
    public List<AttrMark> create() {
        return attrMarks;
    }
}

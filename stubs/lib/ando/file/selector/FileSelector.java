/**
 * Stand-in for the ando.file library (not served here): picks documents with ACTION_OPEN_DOCUMENT.
 * obtainResult types each picked Uri through the options' fromUri (by suffix), drops those the
 * condition refuses, checks the size limits, and reports the rest, or an error when none is left
 * or the picker was cancelled.
 */
package ando.file.selector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ando.file.core.FileGlobal;

public class FileSelector {
    private final Builder mBuilder;

    private FileSelector(Builder builder) {
        mBuilder = builder;
    }

    public static Builder with(Activity activity) {
        FileGlobal.attach(activity);
        return new Builder(activity);
    }

    public void obtainResult(int requestCode, int resultCode, Intent data) {
        Builder b = mBuilder;
        if (requestCode != b.mRequestCode || b.mCallBack == null) return;
        if (resultCode != Activity.RESULT_OK || data == null) {
            b.mCallBack.onError(new Exception("No file was selected"));
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) uris.add(data.getClipData().getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<FileSelectResult> results = new ArrayList<>();
        long total = 0;
        for (Uri uri : uris) {
            IFileType type = typeOf(uri);
            if (b.mCondition != null && !b.mCondition.accept(type, uri)) continue;
            long[] size = {0};
            FileGlobal.dumpMetaData(uri, (name, s) -> size[0] = s == null ? 0 : Long.parseLong(s));
            if (size[0] > b.mSingleFileMaxSize) {
                b.mCallBack.onError(new Exception(b.mSingleFileMaxSizeTip));
                return;
            }
            total += size[0];
            results.add(new FileSelectResult(uri, type, size[0]));
        }
        if (total > b.mAllFilesMaxSize) {
            b.mCallBack.onError(new Exception(b.mAllFilesMaxSizeTip));
        } else if (results.isEmpty()) {
            b.mCallBack.onError(new Exception("No file of the accepted types was selected"));
        } else {
            b.mCallBack.onSuccess(results);
        }
    }

    private IFileType typeOf(Uri uri) {
        for (FileSelectOptions options : mBuilder.mOptions) {
            IFileType type = options.getFileType() == null ? FileType.UNKNOWN : options.getFileType().fromUri(uri);
            if (type != FileType.UNKNOWN) return type;
        }
        return FileType.UNKNOWN;
    }

    public static class Builder {
        private final Activity mActivity;
        private int mRequestCode;
        private long mAllFilesMaxSize = Long.MAX_VALUE;
        private String mAllFilesMaxSizeTip;
        private long mSingleFileMaxSize = Long.MAX_VALUE;
        private String mSingleFileMaxSizeTip;
        private final List<FileSelectOptions> mOptions = new ArrayList<>();
        private String[] mMimeTypes;
        private FileSelectCondition mCondition;
        private FileSelectCallBack mCallBack;

        Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setRequestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public Builder setAllFilesMaxSize(long maxSize, String tip) {
            mAllFilesMaxSize = maxSize;
            mAllFilesMaxSizeTip = tip;
            return this;
        }

        public Builder setSingleFileMaxSize(long maxSize, String tip) {
            mSingleFileMaxSize = maxSize;
            mSingleFileMaxSizeTip = tip;
            return this;
        }

        /** Kept for the call; a file over a limit always ends the selection with an error here. */
        public Builder setOverLimitStrategy(int strategy) {
            return this;
        }

        public Builder applyOptions(FileSelectOptions... options) {
            mOptions.addAll(Arrays.asList(options));
            return this;
        }

        public Builder setMimeTypes(String... mimeTypes) {
            mMimeTypes = mimeTypes;
            return this;
        }

        public Builder filter(FileSelectCondition condition) {
            mCondition = condition;
            return this;
        }

        public Builder callback(FileSelectCallBack callBack) {
            mCallBack = callBack;
            return this;
        }

        /** Opens the system picker; throws ActivityNotFoundException when there is none. */
        public FileSelector choose() {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("*/*");
            if (mMimeTypes != null && mMimeTypes.length > 0) intent.putExtra(Intent.EXTRA_MIME_TYPES, mMimeTypes);
            mActivity.startActivityForResult(intent, mRequestCode);
            return new FileSelector(this);
        }
    }
}

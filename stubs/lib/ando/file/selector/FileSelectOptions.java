/** Stand-in for the ando.file library (not served here): one accepted file type. */
package ando.file.selector;

public class FileSelectOptions {
    private IFileType mFileType;

    public IFileType getFileType() {
        return mFileType;
    }

    public void setFileType(IFileType fileType) {
        mFileType = fileType;
    }
}

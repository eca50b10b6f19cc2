/*
 * Wraps zip4j to extract archives and to pack a file or folder into a Deflate archive with the
 * ".icz" extension, encrypted when a password is given. The unzip overloads end in the File-based
 * one, which validates the archive, extracts everything and rebuilds File objects from the archive
 * headers. The zip overloads end in the four-argument one, which derives the target path, removes
 * any old archive and adds the source. zip reports failure by returning null, while unzip lets
 * ZipException through.
 */
package com.weldalin.mogu.tool.util;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * 压缩/解压工具
 */
public class CompressUtil {
    /**
     * Deflate level used for every archive this class writes.
     */
    private final static int COMPRESS_LEVEL = 5;

    /**
     * 解压文件
     */
    public static File[] unzip(String sourceFilePath, String destinationPath, String password)
            throws ZipException {
        return unzip(new File(sourceFilePath), destinationPath, password);
    }

    /**
     * 解压文件
     */
    public static File[] unzip(String sourceFilePath, String password)
            throws ZipException {
        File sourceFile = new File(sourceFilePath);
        // With no destination given, the archive is extracted next to itself; for example a/b.zip
        // extracts into a.
        String destinationPath = sourceFile.getParentFile().getAbsolutePath();
        return unzip(sourceFile, destinationPath, password);
    }

    /**
     * 解压文件
     *
     * @param sourceFile      压缩文件
     * @param destinationPath 解压保存路径
     * @param password        解压密码 ,没有传""
     * @return 解压后到的文件
     */
    public static File[] unzip(File sourceFile, String destinationPath, String password)
            throws ZipException {
        ZipFile zipFile = new ZipFile(sourceFile);
        // Validity is checked before anything is created, so a damaged archive leaves no
        // destination folder behind.
        if (!zipFile.isValidZipFile()) {
            throw new ZipException("压缩文件不合法,可能被损坏.");
        }
        File destDir = new File(destinationPath);
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        if (zipFile.isEncrypted()) {
            // The password is applied only to encrypted archives, so plain ones accept a null
            // password; an encrypted one needs a non-null password.
            zipFile.setPassword(password.toCharArray());
        }
        zipFile.extractAll(destinationPath);

        List<FileHeader> headerList = zipFile.getFileHeaders();
        List<File> extractedFileList = new ArrayList<>();
        // Directory entries are left out, so the result lists only files, resolved against the
        // destination; an archive holding only folders yields an empty array.
        for (FileHeader fileHeader : headerList) {
            if (!fileHeader.isDirectory()) {
                extractedFileList.add(new File(destDir, fileHeader.getFileName()));
            }
        }
        File[] extractedFiles = new File[extractedFileList.size()];
        extractedFileList.toArray(extractedFiles);
        return extractedFiles;
    }

    /***
     * 获取的压缩文件路径为：/sourceFileParent/sourceFile.icz
     **/
    public static String zip(String source) {
        return zip(source, null);
    }

    /***
     *  加密压缩文件，带密码，默认加密。压缩文件将创建在/sourceFileParent/sourceFile.icz
     */
    public static String zip(String source, String password) {
        return zip(source, null, password);
    }

    /**
     * @param source               待压缩的文件或目录
     * @param destinationZipFilePath
     * @param password
     * @return 获取的压缩文件路径为：destinationZipFilePath
     */
    public static String zip(String source, String destinationZipFilePath, String password) {
        // Sets withFolder to true, so a folder source is stored under its own folder name inside
        // the archive.
        return zip(source, destinationZipFilePath, true, password);
    }

    /**
     * 压缩文件或目录
     *
     * @param source               待压缩的文件或目录
     * @param destinationZipFilePath
     * @param withFolder           指定是否将文件夹目录也加入到压缩文件。true：文件夹也会亚索到压缩包；false：不会将文件夹也压缩到压缩包，只压缩文件夹里面的子文件
     * @param password             密码，加密的zip文件密码。密码为null或者为空不会进行加密
     * @return 获取的压缩文件路径为：destinationZipFilePath
     */
    public static String zip(String source, String destinationZipFilePath, boolean withFolder, String password) {
        File sourceFileOrDirectory = new File(source);
        String destinationZipFilePathCalculated =
                buildDestinationZipFilePath(sourceFileOrDirectory, destinationZipFilePath);

        ZipParameters zipParameters = new ZipParameters();
        // 压缩方式
        zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        // 压缩级别
        zipParameters.setCompressionLevel(COMPRESS_LEVEL);

        //加密设置
        if (!TextUtils.isEmpty(password)) {
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            zipParameters.setPassword(password.toCharArray());
        }

        try {
            File destinationZipFilePathCalculatedFile = new File(destinationZipFilePathCalculated);
            // An existing archive is removed first so the new content is not added to the old one;
            // if removal fails, null is returned and nothing is written.
            if (destinationZipFilePathCalculatedFile.exists()) {
                //文件已经存在，尝试删除文件
                boolean isDeleteSuccess = destinationZipFilePathCalculatedFile.delete();
                if (!isDeleteSuccess) {
                    return null;
                }
            }

            ZipFile zipFile = new ZipFile(destinationZipFilePathCalculatedFile);
            if (sourceFileOrDirectory.isDirectory()) {
                if (!withFolder) {
                    //只压缩文件夹内的文件,不会将文件夹也压缩
                    File[] fileList = sourceFileOrDirectory.listFiles();
                    ArrayList<File> tempFileList = new ArrayList<>();
                    Collections.addAll(tempFileList, fileList);
                    zipFile.addFiles(tempFileList, zipParameters);
                } else {
                    //会将文件夹也压缩
                    zipFile.addFolder(sourceFileOrDirectory, zipParameters);
                }
            } else {
                zipFile.addFile(sourceFileOrDirectory, zipParameters);
            }
            return destinationZipFilePathCalculated;
        } catch (ZipException e) {
            // A zip4j failure is printed and becomes a null result, the same as a failed delete.
            e.printStackTrace();
        }
        return null;
    }

    private static String buildDestinationZipFilePath(File sourceFileOrDirectory,
                                                      String destinationZipFilePath) {
        if (TextUtils.isEmpty(destinationZipFilePath)) {
            // 指定路径为null或者空,默认放到源文件同一个目录
            if (sourceFileOrDirectory.isDirectory()) {
                // For example, a folder /x/docs becomes /x/docs.icz and a file /x/a.txt becomes
                // /x/a.icz; a file name with no dot is kept whole.
                destinationZipFilePath = sourceFileOrDirectory.getParent() + File.separator + sourceFileOrDirectory.getName() + ".icz";
            } else {
                String name = sourceFileOrDirectory.getName();
                int dotIndex = name.lastIndexOf(".");
                String fileNameWithOutExt = dotIndex < 0 ? name : name.substring(0, dotIndex);
                destinationZipFilePath = sourceFileOrDirectory.getParent() + File.separator + fileNameWithOutExt + ".icz";
            }
        } else {
            // A given path is used as is unless it ends with the separator; then it names a
            // folder, and the file name is taken from the source name.
            createDestDirectoryIfNecessary(destinationZipFilePath);
            if (destinationZipFilePath.endsWith(File.separator)) {
                String fileName = "";
                if (sourceFileOrDirectory.isDirectory()) {
                    fileName = sourceFileOrDirectory.getName();
                } else {
                    fileName = sourceFileOrDirectory.getName()
                            .substring(0, sourceFileOrDirectory.getName().lastIndexOf("."));
                }

                destinationZipFilePath = destinationZipFilePath + fileName + ".icz";
            }
        }
        return destinationZipFilePath;
    }

    private static void createDestDirectoryIfNecessary(String destinationZipFilePath) {
        File destDir = null;
        // A trailing separator means the whole string is the folder; otherwise the folder is the
        // part before the last separator, so /out/a.icz gives /out.
        if (destinationZipFilePath.endsWith(File.separator)) {
            //只有目录
            destDir = new File(destinationZipFilePath);
        } else {
            //有目录有文件
            destDir = new File(destinationZipFilePath.substring(0,
                    destinationZipFilePath.lastIndexOf(File.separator)));
        }

        if (!destDir.exists()) {
            destDir.mkdirs();
        }
    }
}

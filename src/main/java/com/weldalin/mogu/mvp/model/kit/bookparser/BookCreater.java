/*
 * Writes a book to a plain-text file named after the book. make creates the directory and file and
 * opens the writer; writeIntro and writeDivider append the name, the intro and dash lines; finish
 * flushes and closes. make must return true before any write method is called, since those methods
 * use mWriter directly.
 */
package com.weldalin.mogu.mvp.model.kit.bookparser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * 创建txt文档，写入作品信息
 *
 */
public class BookCreater {

    private String mName;
    private File mTxtFile;
    private BufferedWriter mWriter;

    public BookCreater(String name) {
        mName = name;
    }

    /**
     * 创建txt文档
     *
     * @param bookFile txt文档所在目录
     * @throws Exception 创建过程异常该throw
     * @return 创建成功返回true，否则false
     */
    public boolean make(File bookFile) throws Exception {
        if (bookFile == null) {
            throw new InvalidParameterException("文件不存在");
        }
        if (bookFile.exists() && !bookFile.canWrite()) {
            throw new InvalidParameterException("文件不可写入");
        }

        // The argument is the directory that will hold the txt file, not the file itself.
        File parent = bookFile;
        if (!parent.exists() && !parent.mkdirs()) {
            return false;
        }

        File txt = new File(parent, mName + ".txt");
        mTxtFile = txt;
        if (!txt.exists() && !txt.createNewFile()) {
            return false;
        }

        // FileWriter without append mode empties an existing file of the same name, so every make
        // starts the text afresh.
        mWriter = new BufferedWriter(new FileWriter(txt));
        return true;
    }

    public BufferedWriter getWriter() {
        return mWriter;
    }

    public void writeIntro(String intro) throws IOException {
        mWriter.write(mName); // 名
        writeDivider();
        mWriter.write(intro); // 介绍
        writeDivider();

        mWriter.flush();
    }

    public void writeDivider() throws IOException {
        writeDivider(true);
    }

    public void writeDivider(boolean lineBreak) throws IOException {
        if (lineBreak) {
            mWriter.write("\r\n");
        }
        // BookParser treats a line starting with eight dashes, if it comes before any other text,
        // as an intro start marker.
        mWriter.write("--------------------------------------------------------------------------\r\n");
        mWriter.flush();
    }

    public void finish() throws IOException {
        // Lets finish be called even when make failed or was never called.
        if (mWriter == null) {
            return;
        }

        mWriter.flush();
        mWriter.close();
    }

    public File getTxtFile() {
        return mTxtFile;
    }
}

/*
 * Splits a plain-text novel into volumes and chapters by scanning its bytes for heading lines and
 * recording byte offsets, without keeping the text in memory. The constructor checks the file,
 * detects its charset and fills a ParseBook from the file name, size and modification time. parse
 * then reads the file in chunks, assembles each line, matches it against the volume and chapter
 * regexes and records start and end offsets. It also takes an intro from the text before the first
 * heading. After parse, getContent reads any recorded range back through a RandomAccessFile from
 * openChapterContentAccess, which closeChapterContentAccess releases.
 */
package com.weldalin.mogu.mvp.model.kit.bookparser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookParser {

    private static final int BUFFER_SIZE = 512 * 1024;

    /**
     * The first pattern matches a volume heading followed on the same line by a chapter-like
     * heading and captures only the volume part: "第一卷 风起 第一章 开端" gives group 1 "第一卷 风起 ". The
     * second pattern matches a line that is only a volume heading.
     */
    private static final String[] VOLUME_PATTERNS = new String[] {
            "^(第[0-9零一二两三四五六七八九十百千万壹贰叁肆伍陆柒捌玖拾佰仟]{1,10}卷.*)第.+[卷章节回集篇].*$",
            "^(第[0-9零一二两三四五六七八九十百千万壹贰叁肆伍陆柒捌玖拾佰仟]{1,10}卷)$"
    };
    /**
     * Allows up to 15 leading characters before the heading, so group 1 starts at 第 while group 0
     * keeps the whole line.
     */
    private static final String[] CHAPTER_PATTERNS = new String[] {
            "^.{0,15}(第[0-9零一二两三四五六七八九十百千万壹贰叁肆伍陆柒捌玖拾佰仟]{1,10}[章节回集篇].*)$"
    };

    private final File mBookFile;
    private final String mCharset;

    private ParseBook mBook;
    private List<ParseBookVolume> mBookVolumes;
    private List<ParseBookChapter> mBookChapters;

    public BookParser(File bookFile) {
        if (bookFile == null || !bookFile.exists()) {
            throw new InvalidParameterException("文件不存在");
        }
        if (bookFile.length() == 0) {
            throw new InvalidParameterException("文件大小为0");
        }
        mBookFile = bookFile;
        mCharset = FileUtil.charset(bookFile);
        // 根据文档名, 大小, 最近修改日期 生成书籍基本信息
        parseBookFromFileMeta();
    }

    private void parseBookFromFileMeta() {
        mBook = new ParseBook();
        // 名
        String fileName = mBookFile.getName();
        int idx = fileName.indexOf(".");
        // Cuts at the first dot, so "a.b.txt" gives the name "a"; a name without a dot is kept
        // whole.
        String bookName = idx > -1 ? fileName.substring(0, idx) : fileName;
        mBook.setName(bookName);
        // 介绍
        mBook.setIntro("");
        // 作者
        mBook.setAuthor("");
        // 创建时间
        mBook.setCreateAt(mBookFile.lastModified());
        // 文件大小
        mBook.setSize(mBookFile.length());
    }

    /**
     * 解析
     *
     * @return 总是返回true
     */
    public boolean parse() throws IOException {
        mBookVolumes = new ArrayList<>();
        mBookChapters = new ArrayList<>();

        // -1、打开文件
        RandomAccessFile content = openChapterContentAccess();
        try {
        // 0、当前编码下换行符的字节
        byte[] separator = "\n".getBytes(mCharset);

        // 1、分块读取文件的缓冲
        byte[] buffer = new byte[BUFFER_SIZE];

        // 1.1、读取每行存放
        byte[] line = new byte[separator.length * 100];
        // Highest index at which a full unit may still begin. Once lineEnd reaches it, further
        // bytes of the line are dropped, so only about the first 100 newline-widths of a line are
        // matched. With a one-byte newline, line holds 100 bytes and lineMax is 99.
        int lineMax = line.length - separator.length;
        int lineEnd = -1;

        // 2、遍历文本匹配到章卷，并记录位置和长度
        // 章或篇的正则
        Pattern volumePattern = null; // 第几卷
        Pattern chapterPattern = null; // 第几章或集或回

        // 介绍信息
        int introBegin = 0, introEnd = -1;

        // Counts the bytes consumed. At each line end it already points past the terminator, so a
        // heading records as its start the position just after its own line, which leaves the
        // heading text out of the content.
        long offset = 0; // 当前文件偏移
        // Holds the offset at the start of the current line, so recoder minus the newline width is
        // the end of the previous line's text.
        long recoder = 0; // 上一行结束处的文件偏移
        char ch;
        String chapterName, chapterMatch;
        Matcher matcher;

        // 2.1、分块读取
        for (int len; (len = content.read(buffer)) != -1; ) {
            // 2.2、逐个字符处理
            for (int i = 0; i < len; i += separator.length) {
                // The scan advances one newline width per step and tests only the first byte of
                // each step against CR and LF.
                offset += separator.length;
                ch = (char) buffer[i];
                // 2.3、回车换行(\r\n)、换行(\n)、回车(\r)都视为一行结束
                if (ch == '\r') {
                    int peekIdx = i + separator.length;
                    // A CR followed by LF in the same chunk is consumed as a single terminator.
                    if (peekIdx < len && buffer[peekIdx] == '\n') {
                        i += separator.length;
                        offset += separator.length;
                    }
                }
                else if (ch != '\n') {
                    // line缓冲已满则停止填充
                    if (lineEnd < lineMax) {
                        for (int j = 0; j < separator.length; j++) {
                            line[++lineEnd] = buffer[i + j];
                        }
                    }
                    continue;
                }

                /** 一行结束，匹配章或卷 */
                if (lineEnd > -1) {
                    lineEnd += 1; // 用于构建String
                    String buff = new String(line, 0, lineEnd, mCharset);
                    // Drops a byte order mark decoded at the start of a line.
                    if (buff.charAt(0) == '\ufeff') {
                        buff = buff.substring(1);
                    }
                    // 查找第n卷
                    if (volumePattern == null) {
                        // 选出第一个能匹配本行的正则
                        for (String pattern : VOLUME_PATTERNS) {
                            // The first line that any pattern matches fixes that pattern for the
                            // rest of the file; until then, each line compiles and tries every
                            // pattern.
                            Pattern p = Pattern.compile(pattern, Pattern.MULTILINE);
                            matcher = p.matcher(buff);
                            if (matcher.find()) {
                                volumePattern = p;
                                break;
                            }
                        }
                    }

                    // 查找第n章
                    if (chapterPattern == null) {
                        for (String pattern : CHAPTER_PATTERNS) {
                            Pattern p = Pattern.compile(pattern, Pattern.MULTILINE);
                            matcher = p.matcher(buff);
                            if (matcher.find()) {
                                chapterPattern = p;
                                break;
                            }
                        }
                    }

                    // 尚未出现卷或章，判定可能是介绍
                    if (volumePattern == null && chapterPattern == null) {
                        // Before any heading is matched, a dash divider or a line starting with {"
                        // moves introBegin past itself, but only while no other non-empty line has
                        // set introEnd. Every other line extends introEnd to its end.
                        if (introEnd == -1 && (buff.startsWith("--------") || buff.startsWith("{\""))) {
                            introBegin = (int)offset;
                        }
                        else {
                            introEnd = (int)offset;
                        }
                    }

                    // 本行是第n卷
                    if (volumePattern != null) {
                        matcher = volumePattern.matcher(buff);
                        if (matcher.find()) {
                            String volumeName = matcher.group(1);
                            if (mBookVolumes.isEmpty()) { // 第一卷
                                mBookVolumes.add(new ParseBookVolume(volumeName, offset));
                            }
                            else { // 第n卷
                                // 如果有章标记，则结束上一章
                                if (!mBookChapters.isEmpty()) {
                                    ParseBookChapter chapter = mBookChapters.get(mBookChapters.size() - 1);
                                    // A new volume heading also closes the current chapter.
                                    // Math.max keeps end at least start when two headings are
                                    // adjacent, which gives an empty range instead of a negative
                                    // one.
                                    chapter.end = Math.max(chapter.start, recoder - separator.length);
                                }
                                // 如果当前卷名与上一卷不同则新添一卷，否则忽略(有些文章是以卷和第n章的索引形式交替出现)
                                ParseBookVolume volume = mBookVolumes.get(mBookVolumes.size() - 1);
                                volume.end = Math.max(volume.start, recoder - separator.length);
                                // A repeated volume name, as when every line carries both a volume
                                // and a chapter, only moves the current volume's end, which the
                                // next new volume or the end of the file sets again.
                                if (!volume.name.equals(volumeName)) {
                                    mBookVolumes.add(new ParseBookVolume(volumeName, offset));
                                }
                            }
                        }
                    }

                    // 本行是第n章
                    if (chapterPattern != null) {
                        matcher = chapterPattern.matcher(buff);
                        if (matcher.find()) {
                            chapterName = matcher.group(1);
                            chapterMatch = matcher.group();
                            if (mBookChapters.isEmpty()) { // 第一章
                                if (mBookVolumes.isEmpty()) {
                                    // Chapters that appear before any volume heading get a default
                                    // volume starting at the first chapter.
                                    mBookVolumes.add(new ParseBookVolume("默认卷", offset));
                                }
                                mBookChapters.add(new ParseBookChapter(chapterName, chapterMatch, offset));
                            }
                            else { // 第n章
                                // 结束上一章
                                ParseBookChapter chapter = mBookChapters.get(mBookChapters.size() - 1);
                                // A set end is never 0, because it is at least start, and start is
                                // past a heading line. So 0 means a volume heading has not already
                                // closed the previous chapter.
                                if (chapter.end == 0) { /* 上一章未被新卷结束 */
                                    chapter.end = Math.max(chapter.start, recoder - separator.length);
                                }
                                mBookChapters.add(new ParseBookChapter(chapterName, chapterMatch, offset));
                            }
                        }
                    }

                    lineEnd = -1; // 开始下一行读取
                }

                // 记录本行结束处的偏移
                recoder = offset;
            }
        }

        // 最后一卷/章的终结
        if (!mBookVolumes.isEmpty()) {
            // The last volume and chapter run to the final byte offset read.
            mBookVolumes.get(mBookVolumes.size() - 1).end = offset;
        }
        if (!mBookChapters.isEmpty()) {
            mBookChapters.get(mBookChapters.size() - 1).end = offset;
        }
        // 介绍
        if (introEnd > -1) {
            // Read while the file is still open; the text is trimmed of outer line breaks and
            // capped at 1000 characters.
            String intro = getContent(content, introBegin, introEnd);
            mBook.setIntro(intro.length() > 1000 ? intro.substring(0, 1000) : intro);
        }

        } finally {
        // 释放
        closeChapterContentAccess(content);
        }

        // 3、将章目录加到卷内
        for (ParseBookChapter chapter : mBookChapters) {
            for (ParseBookVolume volume : mBookVolumes) {
                // A chapter joins every volume whose byte range contains it. Chapters before the
                // first volume heading join none, and a volume with no chapters keeps a null list.
                if (chapter.start >= volume.start && chapter.end <= volume.end) {
                    if (volume.chapters == null) {
                        volume.chapters = new ArrayList<>();
                    }
                    volume.chapters.add(chapter);
                }
            }
        }

        return true;
    }

    public ParseBook getBook() {
        return mBook;
    }

    public List<ParseBookVolume> getBookVolumes() {
        return mBookVolumes;
    }

    public List<ParseBookChapter> getBookChapters() {
        return mBookChapters;
    }

    public String getVolumeContent(RandomAccessFile file, ParseBookVolume volume) throws IOException {
        return getContent(file, volume.start, volume.end);
    }

    public String getChapterContent(RandomAccessFile file, ParseBookChapter chapter) throws IOException {
        return getContent(file, chapter.start, chapter.end);
    }

    public String getContent(RandomAccessFile accessFile, long start, long end) throws IOException {
        accessFile.seek(start);
        // Reads end minus start bytes as one array, so a range must fit in an int; the bytes are
        // decoded with the detected charset and their outer CR and LF are trimmed.
        byte[] buffer = new byte[(int)(end - start)];
        accessFile.read(buffer, 0, buffer.length);
        String content = new String(buffer, mCharset);
        return Util.trimBR(content);
    }

    public RandomAccessFile openChapterContentAccess() throws FileNotFoundException {
        return new RandomAccessFile(mBookFile, "r");
    }

    public void closeChapterContentAccess(RandomAccessFile accessFile) {
        FileUtil.close(accessFile);
    }
}

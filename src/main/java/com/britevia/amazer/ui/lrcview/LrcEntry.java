/*
 * Turns LRC lyric text into timed entries of a millisecond timestamp and a line of text, sorted by
 * time, and lays each entry's text out for drawing. A line carrying several timestamps yields one
 * entry per timestamp, all sharing its text. init must be called with a paint and width before
 * getHeight and getStaticLayout give anything but 0 and null. offset starts at Float.MIN_VALUE,
 * the smallest positive float rather than a negative number.
 */
package com.britevia.amazer.ui.lrcview;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LrcEntry implements Comparable<LrcEntry> {

    private long time;                // 时间戳
    private String text;              // 歌词
    private StaticLayout staticLayout;    // 绘制的内容
    private float offset = Float.MIN_VALUE;        // 绘制时纵坐标的偏移值

    private LrcEntry(long time, String text) {
        this.time = time;
        this.text = text;
    }

    /**
     * 解析一句歌词
     *
     * @param line 一句歌词
     * @return 时间戳和歌词映射集合
     */
    private static List<LrcEntry> parseLine(String line) {
        // Returns null for empty lines and for lines that do not match, and the callers skip both.
        if (TextUtils.isEmpty(line)) {
            return null;
        }
        line = line.trim();

        // 解析可能包含的多个时间戳
        // 例如 "[02:34.380][03:20.310]我多想说还是你好"
        Pattern pattern = Pattern.compile("((\\[\\d\\d:\\d\\d\\.\\d\\d\\d\\])+)(.+)");
        Matcher matcher = pattern.matcher(line);
        if (!matcher.matches()) {
            return null;
        }
        String times = matcher.group(1);
        String text = matcher.group(3);

        List<LrcEntry> entryList = new ArrayList<>();

        // 分离[02:34.380][03:20.310]为[02:34.380] [03:20.310]
        pattern = Pattern.compile("\\[(\\d\\d):(\\d\\d)\\.(\\d\\d\\d)\\]");
        matcher = pattern.matcher(times);
        while (matcher.find()) {
            long min = Long.parseLong(matcher.group(1));
            long sec = Long.parseLong(matcher.group(2));
            long mil = Long.parseLong(matcher.group(3));
            // "[02:34.380]" gives 2*60000 + 34*1000 + 380 = 154380 ms, and "[03:20.310]" gives
            // 200310 ms.
            long time = min * 60 * 1000 + sec * 1000 + mil;
            LrcEntry entry = new LrcEntry(time, text);
            entryList.add(entry);
        }

        return entryList;
    }

    /**
     * 解析歌词
     *
     * @param lrcFile 歌词文件
     * @return 歌词
     */
    static List<LrcEntry> parseLrc(File lrcFile) {
        // A missing file gives null, while an existing file with no valid lines gives an empty
        // list.
        if (lrcFile == null || !lrcFile.exists()) {
            return null;
        }
        List<LrcEntry> result = new ArrayList<>();

        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(lrcFile), "utf-8"))) {
            String line;
            while ((line = br.readLine()) != null) {
                List<LrcEntry> entryList = parseLine(line);
                if (entryList == null || entryList.isEmpty()) {
                    continue;
                }
                result.addAll(entryList);
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Collections.sort is stable, so entries with equal times keep their order from the file.
        Collections.sort(result);

        return result;
    }

    static List<LrcEntry> parseLrc(String lrcData) {
        if (TextUtils.isEmpty(lrcData)) {
            return null;
        }
        List<LrcEntry> result = new ArrayList<>();

        final String splitToken = "\\n";
        // The regex "\\n" splits on line feeds, and a trailing carriage return is removed by the
        // trim in parseLine.
        String[] parts = lrcData.split(splitToken);
        for (String s : parts) {
            List<LrcEntry> entryList = parseLine(s);
            if (entryList == null || entryList.isEmpty()) {
                continue;
            }
            result.addAll(entryList);
        }

        Collections.sort(result);

        return result;
    }

    @Override
    public int compareTo(LrcEntry o) {
        // A non-null entry sorts before null.
        if (o == null) {
            return -1;
        }

        return (int) (this.time - o.getTime());
    }

    int getHeight() {
        if (staticLayout == null) {
            return 0;
        }

        return staticLayout.getHeight();
    }

    public float getOffset() {
        return offset;
    }

    StaticLayout getStaticLayout() {
        return staticLayout;
    }

    long getTime() {
        return time;
    }

    /**
     * Text is wrapped to the given width and centered, with a spacing multiplier of 1, no extra
     * spacing and no font padding.
     */
    void init(TextPaint textPaint, int width) {
        staticLayout = new StaticLayout(text, textPaint, width,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

}

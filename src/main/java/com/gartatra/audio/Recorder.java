/*
 * Holds one recording's length in seconds and its file path; getTime rounds the length, so 2.5 s
 * gives 3 and 2.4 s gives 2.
 */
package com.gartatra.audio;

/**
 * 一段录音：时长（秒）和文件路径
 */
public class Recorder {
    private float time;
    private String filePath;

    public Recorder(float time, String filePath) {
        this.time = time;
        this.filePath = filePath;
    }

    /**
     * 时长, 四舍五入到整秒
     */
    public int getTime() {
        return Math.round(time);
    }

    public String getFilePath() {
        return filePath;
    }
}

/*
 * Request body that names an alarm and attaches a remark and a video URL; all three can be set and
 * read.
 */
package com.renvoto.antlink.model;

public class SetAlarmPics {
    private int alarmId;
    private String remark;
    /**
     * Starts as an empty string rather than null, so Gson, which skips null fields by default,
     * still sends videoUrl when none was set.
     */
    private String videoUrl = "";

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}

/*
 * Picture slot holding a local path, a list position and an upload flag. Only the flag is set at
 * construction, and setUpload can change it later.
 */
package com.renvoto.antlink.model;

public class ChuJingArrivalPicModel {
    private String path;
    private int position;
    private boolean upload;

    /**
     * path stays null and position 0 until their setters run.
     */
    public ChuJingArrivalPicModel(boolean upload) {
        this.upload = upload;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }
}

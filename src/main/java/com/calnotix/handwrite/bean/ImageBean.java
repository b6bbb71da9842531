/*
 * One entry for ImageAdapter: a name, the bitmap shown in the row, and a status string that the
 * adapter compares against "uploaded", "end" and "redo".
 */
package com.calnotix.handwrite.bean;

import android.graphics.Bitmap;

public class ImageBean {
    private String imageName;
    private Bitmap imageSrc;
    private String imageStatus;

    public String getImageName() {
        return imageName;
    }  public Bitmap getImageSrc() {
        return imageSrc;
    }   public String getImageStatus() {
        return imageStatus;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }   public void setImageSrc(Bitmap imageSrc) {
        this.imageSrc = imageSrc;
    }   public void setImageStatus(String imageStatus) {
        this.imageStatus = imageStatus;
    }

}

/*
 * Describes one image for the preview library's IThumbViewInfo: its URL, an on-screen Rect and a
 * second URL returned as the video URL. It moves between components as a Parcelable. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them, and CREATOR
 * rebuilds instances from that stream.
 */
package com.garlevo.app.utility.image;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.previewlibrary.enitity.IThumbViewInfo;

public class ImageViewInfo implements IThumbViewInfo {

    private String url;
    /**
     * 代表ImageView在屏幕上的坐标
     */
    private Rect bounds;
    private String extraField = "用户字段";
    private String thumbUrl;
    private boolean flag = false;

    public ImageViewInfo(String url) {
        this.url = url;
    }

    /**
     * Compares the text from the last dot onward, ignoring case, so a.GIF counts as a GIF but
     * a.gif?x=1 does not. A URL with no dot makes substring(-1) throw, which is caught and gives
     * false.
     */
    public boolean isGif() {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            String mimeType = url.substring(url.lastIndexOf("."));
            if (!TextUtils.isEmpty(mimeType)) {
                return mimeType.toLowerCase().equals(".gif");
            }
        } catch (Exception exception) {
        }
        return false;
    }


    protected ImageViewInfo(Parcel in) {
        this.url = in.readString();
        this.bounds = in.readParcelable(Rect.class.getClassLoader());
        this.extraField = in.readString();
        this.thumbUrl = in.readString();
        this.flag = in.readByte() != 0;
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public String getUrl() {
        return url;
    }


    @Nullable
    @Override
    public String getVideoUrl() { // o() read as getVideoUrl: a guess
        return thumbUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeParcelable(this.bounds, flags);
        dest.writeString(this.extraField);
        dest.writeString(this.thumbUrl);
        // flag is stored as one byte, 1 for true and 0 for false, and is read back as true for any
        // non-zero byte.
        dest.writeByte(this.flag ? (byte) 1 : (byte) 0);
    }

    public static final Creator<ImageViewInfo> CREATOR = new Creator<ImageViewInfo>() {
        @Override
        public ImageViewInfo createFromParcel(Parcel in) {
            return new ImageViewInfo(in);
        }

        @Override
        public ImageViewInfo[] newArray(int size) {
            return new ImageViewInfo[size];
        }
    };
}

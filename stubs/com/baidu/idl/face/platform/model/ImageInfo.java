// Stand-in for the Baidu face SDK's captured image (com.baidu.idl.face.platform.model.ImageInfo): a Base64 image.
package com.baidu.idl.face.platform.model;

public class ImageInfo {
    private final String mBase64;

    public ImageInfo(String base64) { mBase64 = base64; }

    public String getBase64() { return mBase64; }
}

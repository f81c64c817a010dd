/*
 * Holds one skin's metadata and its resource tables. SkinManager fills it from the skin's
 * config.xml, and SkinBitmapView reads mDrawableMap to resolve drawable keys into file names.
 */
package com.albevia.budiu.framework.skin;

import java.util.HashMap;

public class Skin {

    public static enum SkinType {
        NONE,
        SYSTEM_SKIN,   // 系统皮肤
        NET_SKIN       // 网络皮肤
    }
    
    public static class TextStype {
        
        public String familyName = "SANS_SERIF";
        public int fontSize = 10;
        public String fontColor = "#FFFFFF";
        
    }
    
    /**
     * These are the indexes into the three-element arrays of mDrawableMap and mColorMap, which
     * hold the normal, pressed and disable attributes in that order. The pressed and disable
     * entries may be empty strings.
     */
    public static final int ICON_TYPE_NORMAL  = 0;
    public static final int ICON_TYPE_PRESSED = 1;
    public static final int ICON_TYPE_DISABLE = 2;
    
    public int mSkinId;          // 皮肤ID
    public int mSid;
    public String mSkinPath;     // 皮肤资源路径
    public String mSkinName;     // 皮肤名字
    public String mSkinVersion;  // 皮肤版本
    public SkinType mSkinType;   // 皮肤类型
    public String mAuthror = ""; // 皮肤作者
    public String mDesc = "";    // 皮肤描述
    public String mImageUrl = ""; // 皮肤封面图片网络地址
    public String mImagePath = ""; // 皮肤封面图片资源地址
    public String mFontPath = ""; //字体资源地址
    public String mBackground = "";// 皮肤背景地址
    public HashMap<String, String[]> mDrawableMap;
    public HashMap<String, String[]> mColorMap;
    public HashMap<String, TextStype> mTextStypeMap;
    public HashMap<String, String> mStringMap;
    
}

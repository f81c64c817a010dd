/*
 * Keeps the app's single skin registry. init reads the display metrics once, picks a screen-size
 * bucket and prepares the private skins directory. loadSkin unpacks a packaged skin from assets
 * into that directory on first use, parses its config.xml with DOM into a Skin and registers it in
 * mSkinInfos. setCurSkin selects a registered skin. getDrawablePath joins that skin's folder with
 * the screen bucket so SkinBitmapView can find image files. Lookups and loading stay disabled
 * until init sets isInit, which happens last.
 */
package com.albevia.budiu.framework.skin;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SkinManager {

    /**
     * Screen buckets; each value is also the name of the image subfolder inside a skin directory.
     */
    public static final int SKIN_TYPE_HDPI  = 480;
    public static final int SKIN_TYPE_XHDPI = 720;
    public static final int SKIN_TYPE_XXHDPI = 1080;

    private static final String TAG = SkinManager.class.getSimpleName();

    private static final String SKIN_CONFIG   = "config.xml";
    private static final String DEFAULT_VERSION   = "1.0.0";
    
    
    /**
     * Starts at -1 before any selection and becomes 0 after a failed setCurSkin.
     */
    private int mCurSkinId = -1;
    private Skin mCurSkin = null;
    /**
     * Holds the skins registered by loadSkin. A freshly parsed skin whose id is already present is
     * discarded, and the existing entry is returned instead.
     */
    private List<Skin> mSkinInfos;
    private String mSkinPath = null;
    private Context mContext = null;
    public int typeScreen = SKIN_TYPE_HDPI;

    /**
     * Gates the instance lookups and loading, while the static isInited only keeps init from
     * running twice.
     */
    private boolean isInit = false;
    
    public static final int DEFAULT_DETERMINER = 160;
    public static float dmDensityDpi = 0;
    /**
     * sysScale is densityDpi divided by 160. resScale equals it, except below 2.0 where it is
     * pinned at 1.5.
     */
    public static float sysScale = 0; 
    public static float resScale = 0;
    
    public static float density;
    public static int width, height;
    private static DisplayMetrics dm;
    
    private static boolean isInited = false;

    /**
     * Holder-class idiom: the JVM creates the single instance when getInstance first touches this
     * class.
     */
    private static class SingletonContainer {
        private static SkinManager instance = new SkinManager();
    }

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return SingletonContainer.instance;
    }

    /**
     * Runs once per process, and later calls return at once even with a different context.
     */
    public static void init(Context context) {
        if (isInited) {
            return;
        }
        isInited = true;
        dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        density = dm.density;
        dmDensityDpi = dm.densityDpi;
        // For example, 240 dpi gives 1.5, so the bucket is HDPI with resScale 1.5. 320 dpi gives
        // 2.0, so XHDPI with resScale 2.0, and 480 dpi gives 3.0, so XXHDPI.
        sysScale = dmDensityDpi / DEFAULT_DETERMINER;
        resScale = sysScale;
        if (sysScale < 2.0) {
            getInstance().typeScreen = SkinManager.SKIN_TYPE_HDPI;
            resScale = 1.5f;
        } else if (sysScale < 3.0) {
            getInstance().typeScreen = SkinManager.SKIN_TYPE_XHDPI;
        } else {
            getInstance().typeScreen = SkinManager.SKIN_TYPE_XXHDPI;
        }

        // getDir returns an app-private directory, creating it if needed. Skins are unpacked under
        // its absolute path.
        getInstance().mSkinPath = context.getDir("skins", Context.MODE_PRIVATE).getAbsolutePath();
        getInstance().initSkins();
        getInstance().mContext = context;
        // Set after the path and context are stored, so getSkinInfo, getDrawablePath and loadSkin
        // never see a half-built state.
        getInstance().isInit   = true;
    }

    /**
     * Selects only a skin already registered through loadSkin. An unknown id, or any id before
     * init, clears the selection and returns false.
     */
    public boolean setCurSkin(int skinId) {
        
        boolean bfind = false;
        
        Skin info = getSkinInfo(skinId);
        if (info != null) {
            mCurSkinId = skinId;
            mCurSkin = info;
            bfind = true;
        }else {
            mCurSkinId = 0;
            mCurSkin = null;
        }
        
        return bfind;
    }
    
    public Skin getCurSkin() {
        return mCurSkin;
    }
    
    // 获取当前皮肤的drawable资源路径
    public String getDrawablePath() {
        // For example, skin folder ".../skins/3" on an XHDPI screen gives ".../skins/3/720". It is
        // null before init or with no skin selected.
        return (isInit && mCurSkin != null) ?  (mCurSkin.mSkinPath + File.separator + typeScreen) : null;
    }
    
    public Skin getSkinInfo(int skinId) {

        // Linear scan that returns the first entry with a matching id. It is null before init or
        // when nothing is registered.
        if (isInit && mSkinInfos != null && mSkinInfos.size() > 0) {
            Iterator<Skin> iterator = mSkinInfos.iterator();
            while (iterator.hasNext()) {
                Skin info = iterator.next();
                if (info.mSkinId == skinId)
                    return info;
            }
        }

        return null;
    }
    
    private void initSkins() {
        if (mSkinInfos == null) {
            mSkinInfos = new ArrayList<Skin>();
        }
            
        // Creates only the last directory level, and only when the folder is missing.
        if (mSkinPath != null && !"".equals(mSkinPath)) {
            File dir = new File(mSkinPath);
            if (!dir.exists()) {
                dir.mkdir();
            }
        }
    }
    
    /**
     * Decodes assets/<skin_id>.png as a skin cover. A missing asset makes open throw, and that
     * exception is caught, so any failure returns null. It relies on mContext set by init.
     */
    public Drawable getDefaultSkinIcon(int skin_id) {
        BitmapDrawable bmpDraw = null;
        Bitmap bm = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // With resScale 1.5 this is 240; with 2.0 it is 320.
            opt.inDensity = (int) (DEFAULT_DETERMINER * resScale);
            opt.inTargetDensity = mContext.getResources().getDisplayMetrics().densityDpi;
            AssetManager am = mContext.getAssets();
            InputStream is = am.open(skin_id+".png");
            if (is == null)
                return bmpDraw;
            bm = BitmapFactory.decodeStream(is);
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            // After an OutOfMemoryError a collection is requested and null is returned.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bm != null)
            bmpDraw = new BitmapDrawable(mContext.getResources(), bm);
        return bmpDraw;
    }
    
    /**
     * Id 0 is the built-in skin whose config.xml sits at the root of the assets. The marker "0"
     * tells loadSkin(String) to read it from there. Before init this returns null.
     */
    public Skin loadSkin(int skin_id) {
        
        Skin info = null;
        if (isInit && mContext != null) {
            
            String skin_dir = "0";
            if (skin_id != 0) {
                skin_dir = getInstance().mSkinPath + File.separator + skin_id;
                // Extraction runs only while the skin folder lacks config.xml, so later loads read
                // the unpacked files directly.
                File config = new File(skin_dir + File.separator + SKIN_CONFIG);
                if (!config.exists()) {// 文件是否存在
                    try {
                        AssetManager am = mContext.getAssets();
                        // The archive copy sits next to the skin folder. For example, id 7 copies
                        // asset "7.skin" to ".../skins/7.skin" and unpacks it into ".../skins/7".
                        String fullFileName = skin_dir + ".skin";
                        InputStream myInput = am.open(skin_id+".skin");
                        BufferedInputStream inBuff = new BufferedInputStream(myInput);
                        
                        File desFile = new File(fullFileName);
                        if (myInput != null) {
                            // Any earlier copy is deleted so the write starts from an empty file.
                            if (desFile.exists()) {
                                desFile.delete();
                            }
                            FileOutputStream myOutput = new FileOutputStream(desFile); 
                            byte[] buffer = new byte[1024];
                            int length;
                            // Copies in 1024-byte chunks until read reports end of stream with -1.
                            while ((length = inBuff.read(buffer,0,1024))!=-1){
                                myOutput.write(buffer,0,length);
                            }
                            myOutput.flush();
                            myOutput.close();
                        }
                        myInput.close();
                        desFile.setReadOnly();
                        
                        // The read-only archive is passed to XZip.UnZipFolder with skin_dir as the
                        // target.
                        XZip.UnZipFolder(desFile.getAbsolutePath(), skin_dir);
                    } catch (Exception ex) {
                        // A failure while copying or unpacking returns null without parsing
                        // anything.
                        ex.printStackTrace();
                        return info;
                    }
                }
            }
            info = loadSkin(skin_dir);
            if (info == null)
                return info;
            // The requested id overwrites whatever id the config declared, even on an entry that
            // was already registered.
            info.mSkinId = skin_id;
        }
        
        return info;
    }
    
    /**
     * Parses one skin and registers it. If a skin with the parsed id is already registered, that
     * existing object comes back unchanged, including its old mSkinPath.
     */
    private Skin loadSkin(String skin_dir) {
        
        Skin skininfo = null;
        try {
            if ("0".equals(skin_dir)) {
                InputStream is = mContext.getResources().getAssets().open(SKIN_CONFIG);
                skininfo = parserSkin(is);
            }else {
                String config_path = skin_dir + File.separator + SKIN_CONFIG;
                File config_file = new File(config_path);
                if (config_file != null && config_file.exists()){
                    InputStream is = new FileInputStream(config_file);
                    skininfo = parserSkin(is);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (mSkinInfos == null) {
            mSkinInfos = new ArrayList<Skin>();
        }
        
        if (skininfo != null) {
            for (int i = 0; i < mSkinInfos.size(); i ++) {
                Skin info = mSkinInfos.get(i);
                if (info.mSkinId == skininfo.mSkinId)
                    return info;
            }
            // Only new entries get a path, and for the built-in skin that path is the marker "0".
            skininfo.mSkinPath = skin_dir;
            mSkinInfos.add(skininfo);
            return skininfo;
        }
        
        return null;
    }
    
    /**
     * Returns a fully initialized Skin, or null for a null stream or any parse failure.
     */
    private Skin parserSkin(InputStream is) {
        
        long beginTime = System.currentTimeMillis();
        if (is != null) {
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Entity references are kept as nodes rather than replaced by their text.
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(is);
                Element element = doc.getDocumentElement();
                
                Skin skininfo = new Skin();
                // getAttribute returns an empty string for a missing attribute, so a missing id
                // and a non-numeric id both become -1.
                String sk_id = element.getAttribute("id");
                try {
                    skininfo.mSkinId = TextUtils.isEmpty(sk_id) ? -1 : Integer.valueOf(sk_id);
                } catch (Exception e) {
                    skininfo.mSkinId = -1;
                    Log.e(TAG, "skin id invalid");
                }
                skininfo.mSid = -1;
                skininfo.mSkinName = element.getAttribute("name");
                skininfo.mImageUrl = null;
                skininfo.mSkinType = Skin.SkinType.NONE;

                String strSkinType = element.getAttribute("type");
                // "0" maps to SYSTEM_SKIN, any other non-empty value maps to NET_SKIN, and an
                // empty value keeps NONE.
                if(!TextUtils.isEmpty(strSkinType))
                {
                    skininfo.mSkinType = "0".equals(strSkinType) ? Skin.SkinType.SYSTEM_SKIN : Skin.SkinType.NET_SKIN;
                }
                
                skininfo.mSkinVersion = element.getAttribute("version");
                skininfo.mDrawableMap = new HashMap<String, String[]>();
                skininfo.mColorMap    = new HashMap<String, String[]>();
                skininfo.mTextStypeMap = new HashMap<String, Skin.TextStype>();
                skininfo.mStringMap    = new HashMap<String, String>();

                /*字体标签解析*/
                NodeList nlst = element.getElementsByTagName("typeface");
                // getElementsByTagName searches all descendants, so the first typeface element
                // anywhere in the document is used, not only a direct child.
                if(nlst.getLength() > 0) {
                    Element typefaceElement = (Element)nlst.item(0);
                    skininfo.mFontPath = typefaceElement.getAttribute("path");
                }

                /*图标解析*/
                nlst = element.getElementsByTagName("icon");
                if(nlst.getLength() > 0) {
                    Element iconElement = (Element)nlst.item(0);
                    skininfo.mImagePath = iconElement.getAttribute("path");
                }

                /*竖屏标签解析*/
                nlst = element.getElementsByTagName("orientation");
                // Only the portrait section of the first orientation element is read into the
                // drawable map.
                if(nlst.getLength() >0) {
                    Node orientationNode = nlst.item(0);
                    parserPortrait(skininfo, orientationNode);
                }

                /*值数据标签解析*/
                nlst = element.getElementsByTagName("value");
                // Only the first value element is read, and its strings, colors and text styles
                // are parsed.
                if(nlst.getLength() > 0){
                    Node valueNode = nlst.item(0);
                    parserValue(skininfo, valueNode);
                }

                Log.v(TAG, "parser skin XML cost:" + (System.currentTimeMillis() - beginTime));
                return skininfo;
            } catch (ParserConfigurationException e1) {
                e1.printStackTrace();
            } catch (SAXException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return null;
    }

    /**@param node <value></value>*/
    private void parserValue(Skin skin, Node node){
        // Fills mStringMap, mColorMap and mTextStypeMap from the descendants of the value element.
        // Entries whose key attributes are empty are skipped, and a repeated id replaces the
        // earlier entry.
        Element element = (Element)node;

        /*字符串解析*/
        NodeList nlst = element.getElementsByTagName("string");
        for (int j = 0; j < nlst.getLength(); j++) {
            Element esi = (Element) nlst.item(j);
            String id = esi.getAttribute("id");
            if (TextUtils.isEmpty(id))
                continue;

            // A string needs both an id and a non-empty text to be stored.
            String text = esi.getAttribute("text");
            if (TextUtils.isEmpty(text))
                continue;

            skin.mStringMap.put(id, text);
        }

        /*颜色解析*/
        nlst = element.getElementsByTagName("color");
        for (int j = 0; j < nlst.getLength(); j++) {
            Element esi = (Element) nlst.item(j);
            String id = esi.getAttribute("id");
            if (TextUtils.isEmpty(id))
                continue;

            String normal_icon = esi.getAttribute("normal");
            String pressed_icon = esi.getAttribute("pressed");
            String disable_icon = esi.getAttribute("disable");
            // A color needs a normal value. Its pressed and disable values are stored as empty
            // strings when absent, in the order of the ICON_TYPE constants.
            if (TextUtils.isEmpty(normal_icon))
                continue;

            skin.mColorMap.put(id, new String[] { normal_icon, pressed_icon, disable_icon });
        }


        /*字符类型解析*/
        nlst = element.getElementsByTagName("textstype");
        for(int j = 0; j < nlst.getLength(); j++) {
            Element esi = (Element) nlst.item(j);
            String id = esi.getAttribute("id");
            if (TextUtils.isEmpty(id))
                continue;

            String familyName = esi.getAttribute("familyName");
            String fontSize = esi.getAttribute("fontSize");
            String fontColor = esi.getAttribute("fontColor");

            Skin.TextStype textStype = new Skin.TextStype();
            // Copied even when empty, which replaces the "SANS_SERIF" default with an empty
            // string.
            textStype.familyName = familyName;
            try {
                // An empty size gives 10. A non-numeric size is logged and leaves the TextStype
                // default, which is also 10.
                textStype.fontSize = TextUtils.isEmpty(fontSize) ? 10 :
                        Integer.valueOf(fontSize);
            } catch (Exception e) {
                Log.e(TAG, "font size invalid");
            }
            // A missing color becomes black here rather than the white that TextStype starts with.
            if(TextUtils.isEmpty(fontColor)) {
                fontColor = "#000000";
            }
            textStype.fontColor = fontColor;
            skin.mTextStypeMap.put(id, textStype);
        }
    }

    /**@param node <orientation></orientation>*/
    private void parserPortrait(Skin skin, Node node) {
        // Reads only the first portrait descendant of the orientation element.
        NodeList nlst = ((Element)node).getElementsByTagName("portrait");
        if(nlst.getLength() > 0) {
            initOrientation(skin, nlst.item(0));
        }
    }



    private void parserLandscape(Skin skin, Node node) {
        NodeList nlst = ((Element)node).getElementsByTagName("landscape");
        if(nlst.getLength() > 0) {
            initOrientation(skin, nlst.item(0));
        }
    }

    /**@param node
     * 初始化横竖屏的background和drawable资源
     * */
    private void initOrientation(Skin skin, Node node) {
        // Sets mBackground from the first background descendant and fills mDrawableMap from the
        // drawable descendants. A drawable needs both an id and a normal value to be stored.
        Element drawableElement = (Element)node;
        NodeList nlst = drawableElement.getElementsByTagName("background");
        if(nlst.getLength() > 0) {
            Element backgroundElement = (Element) nlst.item(0);
            skin.mBackground = backgroundElement.getAttribute("path");
        }

        nlst = drawableElement.getElementsByTagName("drawable");
        for (int j = 0; j < nlst.getLength(); j++) {
            Element esi = (Element) nlst.item(j);
            String id = esi.getAttribute("id");
            if (TextUtils.isEmpty(id))
                continue;

            String normal_icon  = esi.getAttribute("normal");
            String pressed_icon = esi.getAttribute("pressed");
            String disable_icon = esi.getAttribute("disable");
            if (TextUtils.isEmpty(normal_icon))
                continue;

            // Stores the three names in normal, pressed, disable order, which is the order
            // processBitmap relies on. A repeated id replaces the earlier entry.
            skin.mDrawableMap.put(id, new String[] { normal_icon, pressed_icon, disable_icon });
        }
    }

}

package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.pelnenix.swc2012.client.helper.FileCacheHelper;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * A file attached to an entity record. Image assets have an asset type starting with "IMAGE".
 */
@DatabaseTable(tableName = "assets")
public class Asset extends SyncObject {

    public static final String TABLE_NAME = "assets";
    public static final String COL_ENTITY_TABLE_NAME = "entity_table_name";
    public static final String COL_ENTITY_RECORD_OID = "entity_record_oid";
    public static final String COL_NAME = "name";
    public static final String COL_ASSET_TYPE = "asset_type";
    public static final String COL_CAPTION = "caption";
    public static final String COL_ASSET_FILE_NAME = "asset_file_name";
       
    // Instance variables 
    private BitmapDrawable _image;
    /**
     * There is one cached drawable per size, each filled lazily by its matching getter.
     */
    private BitmapDrawable _imageSmall;
    private BitmapDrawable _imageFullSize;
    private BitmapDrawable _imageOriginal;
    
    public Asset() {
        super();
    }
    
    public Asset(ContentValues contentValues) {
        initialize(contentValues);
    }
    
    @Override
    /**
     * We need an ordered collection of property names so the content values can bind the fields
     * in the proper order. The return value is a map of name to datatype for each property.
     */
    public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<? extends Object>>toReturn = super.propertyNamesAndTypes();
        toReturn.put(COL_ENTITY_TABLE_NAME, String.class);
        toReturn.put(COL_ENTITY_RECORD_OID, String.class);
        toReturn.put(COL_NAME, String.class);
        toReturn.put(COL_ASSET_TYPE, String.class);
        toReturn.put(COL_CAPTION, String.class);
        toReturn.put(COL_ASSET_FILE_NAME, String.class);
        return toReturn;
    }

    /**
     * For use when enumerating over all the properties
     */
    public Set<String> propertyNames() {
        // TODO Should be cached somewhere if we use it frequently
        return propertyNamesAndTypes().keySet();
    }
    
    /**
     * For use when binding properties to a prepared statement or result set
     */
    public Class<? extends Object> propertyType(String columnName) {
        // TODO Should be cached somewhere if we use it frequently
        return propertyNamesAndTypes().get(columnName);
    }
    
    public String getEntityTableName() {
        return this.getAsString(Asset.COL_ENTITY_TABLE_NAME);
    }
    
    public void setEntityTableName(String entityTableNameName) {
        this.put(Asset.COL_ENTITY_TABLE_NAME, entityTableNameName); 
    }
    
    public String getEntityRecordOid() {
        return this.getAsString(Asset.COL_ENTITY_RECORD_OID);
    }
    
    public void setEntityRecordOid(String entityRecordOid) {
        this.put(Asset.COL_ENTITY_RECORD_OID, entityRecordOid);
    }
    
    public String getName() {
        return this.getAsString(Asset.COL_NAME);
    }
    
    public void setName(String name) {
        this.put(Asset.COL_NAME, name);
    }

    public String getAssetType() {
        return this.getAsString(Asset.COL_ASSET_TYPE);
    }
    
    public void setAssetType(String assetType) {
        this.put(Asset.COL_ASSET_TYPE, assetType);
    }
    
    public String getCaption() {
        return this.getAsString(Asset.COL_CAPTION);
    }
    
    public void setCaption(String caption) {
        this.put(Asset.COL_CAPTION, caption); 
    }

    public String getAssetFileName() {
        return this.getAsString(Asset.COL_ASSET_FILE_NAME);
    }
    
    public void setAssetFileName(String assetFileName) {
        this.put(Asset.COL_ASSET_FILE_NAME, assetFileName);
    }

    /**
     * The prefix match is case-sensitive, so a type spelled "image" in lower case is not treated
     * as an image.
     */
    public boolean isImageAssetType() {
        return ((getAssetType() != null) &&
                getAssetType().startsWith("IMAGE"));
    }
    
    /**
     * Non-image assets always get null without touching the file cache. The loaded image is kept
     * on this object and reused. A null load result is not kept, so the next call tries again. A
     * kept image is not reloaded if the file name changes later.
     */
    public BitmapDrawable getImage(Context context) {
        BitmapDrawable toReturn = null;
        if (isImageAssetType()) {
            if (_image == null) {
                _image = FileCacheHelper.getInstance().loadBitmapImage(getAssetFileName(), context);
            }
            toReturn = _image;
        }
        return toReturn;
    }
    
    /**
     * This caches the same way as getImage, but loads the 320x480 variant of the file name. Each
     * size has its own cached field, so the sizes never share a drawable.
     */
    public BitmapDrawable getImageSmall(Context context) {
        BitmapDrawable toReturn = null;
        if (isImageAssetType()) {
            if (_imageSmall == null) {
                _imageSmall = FileCacheHelper.getInstance().loadBitmapImage(assetFileNameImageSmall(), context);
            }
            toReturn = _imageSmall;
        }
        return toReturn;
    }
    
    public BitmapDrawable getImageFullSize(Context context) {
        BitmapDrawable toReturn = null;
        if (isImageAssetType()) {
            if (_imageFullSize == null) {
                _imageFullSize = FileCacheHelper.getInstance().loadBitmapImage(assetFileNameImageFullSize(), context);
            }
            toReturn = _imageFullSize;
        }
        return toReturn;
    }
    
    public BitmapDrawable getImageOriginal(Context context) {
        BitmapDrawable toReturn = null;
        if (isImageAssetType()) {
            if (_imageOriginal == null) {
                _imageOriginal = FileCacheHelper.getInstance().loadBitmapImage(assetFileNameImageOriginal(), context);
            }
            toReturn = _imageOriginal;
        }
        return toReturn;
    }
    
    /**
     * Get the filename for the specified ImageSize enum
     * 
     * @return filename with the size marker (.320x480., .480x480. or .original.) replaced for the given size
     */
    protected String assetFileNameForImageSize(ImageSize imageSize) {
        String toReturn;

        // Without a file name there is nothing to rewrite, so every size yields null.
        if (this.getAssetFileName() == null) {
            toReturn = null;
        } else {
            // set default
            toReturn = this.getAssetFileName();
            
            // Each case rewrites both of the other size markers into the requested one, and a name
            // with no marker comes back unchanged. For example, "photo.480x480.jpg" becomes
            // "photo.320x480.jpg" for SMALL and "photo.original.jpg" for ORIGINAL. A null
            // imageSize throws NullPointerException here.
            switch (imageSize) {
                case SMALL:
                    toReturn = toReturn.replaceAll(".480x480.", ".320x480.");
                    toReturn = toReturn.replaceAll(".original.", ".320x480.");
                    break;
                    
                case FULLSIZE:
                    toReturn = toReturn.replaceAll(".320x480.", ".480x480.");
                    toReturn = toReturn.replaceAll(".original.", ".480x480.");
                    break;
                    
                case ORIGINAL:
                    toReturn = toReturn.replaceAll(".320x480.", ".original.");
                    toReturn = toReturn.replaceAll(".480x480.", ".original.");
                    break;
            }
        }

        return toReturn;
    }
    
    /**
     * Get the filename for the SMALL image
     * @return filename containing 320x480
     */
    public String assetFileNameImageSmall() {
        return assetFileNameForImageSize(ImageSize.SMALL);
    }

    /**
     * Get the filename for the FULLSIZE image
     * @return filename containing 480x480
     */
    public String assetFileNameImageFullSize() {
        return assetFileNameForImageSize(ImageSize.FULLSIZE);
    }

    /**
     * Get the filename for the ORIGINAL image
     * @return filename containing original
     */
    public String assetFileNameImageOriginal() {
        return assetFileNameForImageSize(ImageSize.ORIGINAL);
    }
    
    public static float getImageAspectRatio(Bitmap theImage) {
        // The value -1 marks a missing image.
        float toReturn = -1;
        
        if (theImage != null) {
            // Multiplying by 1f makes the division floating point. With int division, 320/480
            // would give 0 instead of about 0.667.
            float width = 1f * theImage.getWidth();
            float height = 1f * theImage.getHeight();
            // A zero height gives Infinity, or NaN when the width is also zero.
            toReturn = ((width/height) * 1.0f);
        }
        
        return toReturn;
    }
    
    public enum ImageSize {
        /**
         * 320x480 images.
         */
        SMALL,
        
        /**
         * 480x480 images.
         */
        FULLSIZE,
        
        /**
         * Original images.
         */
        ORIGINAL
    }
}

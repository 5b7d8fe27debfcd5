/*
 * Shows the image detail assets of one stored record as a swipeable full-screen gallery. The
 * activity reads "oid" and "tableName" from the intent extras, resolves the table name to a model
 * class through EntityMetadata, loads the record with that oid, and keeps its image asset list in
 * _detailImages. The inner adapter reads that same list from the outer activity, loads each
 * asset's full-size bitmap when its view is requested, and sizes the view to fill the display
 * while keeping the image's proportions. The activity finishes early when the extras, the record
 * or its images are missing.
 */
package com.pelnenix.swc2012.client.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.helper.EntityMetadata;
import com.pelnenix.swc2012.client.model.Asset;
import com.pelnenix.swc2012.client.model.SyncObject;
import com.pelnenix.util.CCLogger;

import java.util.List;

public class ImageGalleryController extends Activity {
	protected String _oid;
	protected String _tableName;
	protected SyncObject _dataObject;
	protected List<Asset> _detailImages;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		CCLogger.log("onCreate");
		
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	_oid       = extras.getString("oid");
        	_tableName = extras.getString("tableName");
        }
		
		if(_oid == null || _tableName == null)
			this.finish();
		
		// The incoming "tableName" extra goes through firstTableNameForViewName before the model
		// class lookup, so the name used to find the class is the converted one.
		_tableName = EntityMetadata.firstTableNameForViewName(_tableName);
		
		@SuppressWarnings("unchecked")
		Class<? extends SyncObject> theClass = EntityMetadata.modelClassForTableName(_tableName);
		
		_dataObject = SyncObject.findFirstByOid(theClass, _oid);
		// Returning here keeps the layout and adapter from being set up when no record matches the
		// oid.
		if(_dataObject == null) {
			this.finish();
			return;
		}
			
		_detailImages = _dataObject.imageDetailAssets();
		if(_detailImages == null || _detailImages.size() == 0)
			this.finish();
		
		setContentView(R.layout.image_gallery);
		Gallery imageGallery = (Gallery)findViewById(R.id.image_gallery);
		imageGallery.setAdapter(new ImageGalleryAdapter(this));
    }
	
	//_____________________________________________________
	//  IMAGE GALLERY ADAPTER
	//_____________________________________________________
	
	public class ImageGalleryAdapter extends BaseAdapter {
		private Context _context;
		
		public ImageGalleryAdapter(Context context) {
			this._context = context;
		}
		
		@Override
		public int getCount() {
			// The count comes straight from the outer activity's list, so a null list shows an
			// empty gallery instead of failing.
			return _detailImages == null ? 0 : _detailImages.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the loaded full-size drawable, not the Asset, so each call loads the image
			// again.
			return getBitmapDrawable(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call and convertView is ignored, so each request
			// loads the bitmap again through getBitmapDrawable.
			ImageView imageView = new ImageView(_context);
			
			BitmapDrawable currentBitmapDrawable = this.getBitmapDrawable(position);
			if(currentBitmapDrawable != null) {
				Bitmap theBitmap = currentBitmapDrawable.getBitmap();
				if(theBitmap != null) {
					imageView.setImageBitmap(theBitmap);
					
					Gallery.LayoutParams params = layoutParamsForImageFitScreen(theBitmap);
					// A null result means the aspect ratio was not positive, and the view then
					// keeps its default layout parameters.
					if(params != null)
						imageView.setLayoutParams(params);
					
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}
			return imageView;
		}
		
		public Gallery.LayoutParams layoutParamsForImageFitScreen(Bitmap theImage) {
			Gallery.LayoutParams params = null;
			
			if(theImage != null) {
				
				float imageAspectRatio = Asset.getImageAspectRatio(theImage);
				
				// Zero and negative ratios skip the sizing step, so the method returns null for
				// them.
				if(!(imageAspectRatio <= 0)) {
					
					DisplayMetrics displayMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
					float displayAspectRatio = (float) (displayMetrics.widthPixels*1.0) / (float) (displayMetrics.heightPixels*1.0);
										
					float imageHeightFloat = theImage.getHeight()*1.0f;
					float imageWidthFloat  = theImage.getWidth() *1.0f;
					
					float aspectRatioMultiplier;
					// When the display's width/height ratio is larger than the image ratio, the
					// image is scaled to the display height; otherwise it is scaled to the display
					// width. For example, on an 800x480 display an image 600 pixels high scaled by
					// height gets a multiplier of 480/600 = 0.8.
					if(displayAspectRatio > imageAspectRatio)
						aspectRatioMultiplier = (displayMetrics.heightPixels*1.0f) / imageHeightFloat;
					else
						aspectRatioMultiplier = (displayMetrics.widthPixels*1.0f) / imageWidthFloat;
					
					// Both sides use the same multiplier, so the proportions are kept; a 600x600
					// image with multiplier 0.8 becomes 480x480 after rounding.
					int bitmapHeight = Math.round(imageHeightFloat * aspectRatioMultiplier);
					int bitmapWidth  = Math.round(imageWidthFloat  * aspectRatioMultiplier);
					params = new Gallery.LayoutParams(bitmapWidth, bitmapHeight);
				}
			}
			return params;
		}
		
		public BitmapDrawable getBitmapDrawable(int position) {
			BitmapDrawable bitmapDrawable = null;
			
			// Positions outside 0..size-1 and a null list return null, and getView then shows an
			// empty ImageView.
			if(_detailImages != null && position >= 0 && position <= _detailImages.size()-1) {
				Asset theAsset = _detailImages.get(position);
				if(theAsset != null)
					bitmapDrawable = theAsset.getImageFullSize(_context);
			}
			return bitmapDrawable;
		}
	}
}

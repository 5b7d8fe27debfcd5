package com.pelnenix.swc2012.client.view.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelnenix.swc2012.client.model.map.MapTile;
import com.pelnenix.swc2012.client.model.map.tileprovider.MapTileProviderBase;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.ResourceProxy;

/**
 * A Tile Overlay displays map tiles. It must be provided with a tile provider from which to load the tiles.
 */
public class TilesOverlay extends Overlay {

	// ===========================================================
	// Fields
	// ===========================================================

	/**
	 * A paint instance to draw a previously loaded tile scaled to the correct size
	 */
	protected final Paint mPaint = new Paint();
	private final Rect _tileRect = new Rect();
	private final Rect _viewPort = new Rect();
	private int _mapWidth_2 = 0;
	private int _mapHeight_2 = 0;

	/**
	 * The tile range drawn by the last drawTiles call. All four stay -1 until the first draw.
	 */
	protected int _firstRow = -1;
	protected int _firstColumn = -1;
	protected int _lastRow = -1;
	protected int _lastColumn = -1;

	private BitmapDrawable mLoadingTile = null;
	private int mLoadingBackgroundColor = Color.rgb(216, 20, 28);
	private int mLoadingLineColor = Color.rgb(200, 192, 192);
	protected final MapTileProviderBase _tileProvider;

	// ===========================================================
	// Constructors
	// ===========================================================

	/**
	 * Creates an overlay with the specified tile provider and resource proxy.
	 *
	 * @param aTileProvider
	 * @param pResourceProxy
	 */
	public TilesOverlay(final MapTileProviderBase aTileProvider, final ResourceProxy pResourceProxy) {
		super(pResourceProxy);
		// Rejected here because every method below calls the provider without a null check.
		if (aTileProvider == null) {
			throw new IllegalArgumentException("You must pass a valid tile provider to the tiles overlay.");
		}

		this._tileProvider = aTileProvider;
	}

	/**
	 * Creates an overlay with the specified tile provider.<br/> The default resource proxy will be used.
	 *
	 * @param aTileProvider
	 * @param aContext
	 */
	public TilesOverlay(final MapTileProviderBase aTileProvider, final Context aContext) {
		// Uses the shared ResourceProxy instance rather than building one from the context.
		this(aTileProvider, ResourceProxy.getInstance());
	}

	// ===========================================================
	// Methods from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onDetach(final ImageMapView pMapView) {		
		// The cache is cleared before detach, while the provider is still attached.
		this._tileProvider.clearTileCache();
		this._tileProvider.detach();
	}

	/**
	 * <p/>
	 * Sets the level of transparency for the tile sources.<br> Values range between 0 (fully transparent) and 255 (fully opaque).
	 *
	 * @param aLevel
	 */
	public void setAlpha(final int aLevel) {
		this.mPaint.setAlpha(aLevel);
	}

	public int getMinimumZoomLevel() {
		return this._tileProvider.getMinimumZoomLevel();
	}

	public int getMaximumZoomLevel() {
		return this._tileProvider.getMaximumZoomLevel();
	}

	public boolean useDataConnection() {
		return this._tileProvider.useDataConnection();
	}

	/**
	 * Sets whether the tile provider may use a data connection.
	 */
	public void setUseDataConnection(final boolean aMode) {
		this._tileProvider.setUseDataConnection(aMode);
	}
	
	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	protected void onDraw(final Canvas pCanvas, final ImageMapView pMapView) {
		final int tileSizePx = pMapView.getTileSizePixels();
		final int zoomLevel = pMapView.getZoomLevel();

		this._mapWidth_2 = pMapView.getMapWidth() / 2;
		this._mapHeight_2 = pMapView.getMapHeight() / 2;

		final int nbTilesH = pMapView.getMapHelper().tileWidthCountAtZoomLevel(zoomLevel);
		final int nbTilesV = pMapView.getMapHelper().tileHeightCountAtZoomLevel(zoomLevel);

		// The clip bounds limit fetching to visible tiles rather than the whole map.
		pCanvas.getClipBounds(this._viewPort);
		this.drawTiles(pCanvas, zoomLevel, tileSizePx, nbTilesH, nbTilesV, this._viewPort);
	}

	/**
	 * Draws every tile whose pixel square overlaps viewPort, in row-major order. Rows and columns
	 * are clamped to the map's tile grid, so a viewport partly outside the map only draws the
	 * tiles that exist.
	 */
	public void drawTiles(final Canvas c, final int zoomLevel, final int tileSizePx, final int nbTilesH, final int nbTilesV, final Rect viewPort) {
		/*
		 * Save the bounds of the viewport.
		 */
		final int viewLeft = viewPort.left;
		final int viewTop = viewPort.top;
		final int viewRight = viewPort.right;
		final int viewBottom = viewPort.bottom;

		/*
		 * Calculate the rows and columns to draw.
		 */
		final int firstTileRow = (int)Math.max(0, Math.floor((double)viewTop / (double)tileSizePx));
		final int firstTileColumn = (int)Math.max(0, Math.floor((double)viewLeft / (double)tileSizePx));
		final int lastTileRow = (int)Math.min(nbTilesV - 1, Math.floor((double)viewBottom / (double)tileSizePx));
		final int lastTileColumn = (int)Math.min(nbTilesH - 1, Math.floor((double)viewRight / (double)tileSizePx));

		/*
		 * Preallocate the needed tiles for this draw operation.
		 */
		int numNeeded = ((lastTileColumn - firstTileColumn + 1) * (lastTileRow - firstTileRow + 1));
		this._tileProvider.ensureCapacity(numNeeded);

		/*
		 * Draw all the MapTiles.
		 */
		for (int y = firstTileRow; y <= lastTileRow; y++) {
			for (int x = firstTileColumn; x <= lastTileColumn; x++) {
				final MapTile tile = new MapTile(zoomLevel, x, y);

				// A null result means the tile is not available yet, not that drawing failed.
				Drawable currentMapTile = this._tileProvider.getMapTile(tile);

				// Draw loading tile if map tile wasn't found
				if (currentMapTile == null) {
					currentMapTile = getLoadingTile();
				}

				// Tile x is placed at pixel x * tileSizePx, so tile (3, 1) at 256 px covers
				// 768..1024 by 256..512.
				final int tileX = x * tileSizePx;
				final int tileY = y * tileSizePx;

				// Create the rectangle on which we should draw the tile.
				this._tileRect.set(tileX, tileY, tileX + tileSizePx, tileY + tileSizePx);

				// Draw the tile!
				if (currentMapTile != null) {
					this.onTileReadyToDraw(c, currentMapTile, this._tileRect);
				}
			}
		}

		// Stored only after the loop, so these always describe a completed draw.
		this._firstRow = firstTileRow;
		this._firstColumn = firstTileColumn;
		this._lastRow = lastTileRow;
		this._lastColumn = lastTileColumn;
	}
	

	/**
	 * Draws a tile to the canvas. Sub-classes can override this method to change tile drawing.
	 * 
	 * @param c
	 * @param currentMapTile
	 * @param tileRect
	 */
	protected void onTileReadyToDraw(final Canvas c, final Drawable currentMapTile, final Rect tileRect) {
		// setBounds scales the drawable to the tile square whatever its own pixel size.
		currentMapTile.setBounds(tileRect);
		currentMapTile.draw(c);
	}

	@Override
	protected void onDrawFinished(final Canvas c, final ImageMapView osmv) {
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	/**
	 * Gets the background color to be used for missing map tiles.
	 * 
	 * @return the missing tile background color.
	 */
	public int getLoadingBackgroundColor() {
		return this.mLoadingBackgroundColor;
	}

	/**
	 * Sets the background color to be used for missing map tiles. Set to
	 * {@link Color#TRANSPARENT} to render nothing.
	 * 
	 * @param pLoadingBackgroundColor
	 *            the missing tile background color.
	 */
	public void setLoadingBackgroundColor(final int pLoadingBackgroundColor) {
		// The cached loading tile is dropped only on a real change, so setting the same color
		// never forces a rebuild.
		if (this.mLoadingBackgroundColor != pLoadingBackgroundColor) {
			this.mLoadingBackgroundColor = pLoadingBackgroundColor;
			clearLoadingTile();
		}
	}

	/**
	 * Gets the line color to be used for missing map tiles.
	 * 
	 * @return the missing tile line color.
	 */
	public int getLoadingLineColor() {
		return this.mLoadingLineColor;
	}

	/**
	 * Sets the line color to be used for missing map tiles. Set to
	 * {@link Color#TRANSPARENT} to render nothing.
	 * 
	 * @param pLoadingLineColor
	 *            the missing tile line color.
	 */
	public void setLoadingLineColor(final int pLoadingLineColor) {
		if (this.mLoadingLineColor != pLoadingLineColor) {
			this.mLoadingLineColor = pLoadingLineColor;
			clearLoadingTile();
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * Gets a drawable that is used to denote a missing tile. Creates it on first access.
	 * 
	 * @return the tile.
	 */
	private Drawable getLoadingTile() {
		// Built lazily and cached. If building fails it stays null and the build is retried on the
		// next missing tile.
		if (this.mLoadingTile == null) {
			try {
				int size;
				// Falls back to 256 px when the provider has no tile source. The tile is rescaled
				// at draw time anyway.
				if (this._tileProvider.getTileSource() != null)
					size = this._tileProvider.getTileSource().getTileSizePixels();
				else
					size = 256;

				final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
				final Canvas canvas = new Canvas(bitmap);
				final Paint paint = new Paint();

				canvas.drawColor(this.mLoadingBackgroundColor);

				paint.setColor(this.mLoadingLineColor);
				// Zero width draws a one-pixel hairline regardless of canvas scaling.
				paint.setStrokeWidth(0.0f);

				// Sixteen grid cells per side, e.g. a 256 px tile gets lines every 16 px.
				final int lineSize = size / 16;

				for (int pos = 0; pos < size; pos += lineSize)
				{
					canvas.drawLine(0, pos, size, pos, paint);
					canvas.drawLine(pos, 0, pos, size, paint);
				}

				this.mLoadingTile = new BitmapDrawable(bitmap);
			}
			catch (final OutOfMemoryError e)
			{
				CCLogger.error("TilesOverlay.java:getLoadingTile","OutOfMemoryError getting loading tile");
				System.gc();
			}
		}
		return this.mLoadingTile;
	}

	/**
	 * Discards the loading tile so it is rebuilt with the current colors.
	 */	
	private void clearLoadingTile() {
		// The field is nulled before the bitmap is recycled, so getLoadingTile never returns a
		// recycled bitmap.
		final BitmapDrawable bitmapDrawable = this.mLoadingTile;
		this.mLoadingTile = null;
		if (bitmapDrawable != null) {
			bitmapDrawable.getBitmap().recycle();
		}
	}
}

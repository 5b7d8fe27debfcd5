/*
 * A list entry that carries an index path and an arbitrary user-info object, with nested
 * subclasses that each add fields on top of it. TextItem adds display text and a link url through
 * LinkedItem. CaptionItem and SubtitleItem add a caption or a subtitle and image names on top of
 * TextItem. SectionItem is a header entry that keeps its section number inside an IndexPath and
 * holds the rows of that section in a Vector.
 */
package com.pelnenix.swc2012.client.model.list;

import com.pelnenix.swc2012.client.model.INavigable;

import java.util.Vector;

public class ListItem {
	IndexPath _indexPath;
	Object _userInfo;

	public IndexPath getIndexPath() {
		return _indexPath;
	}

	public void setIndexPath(IndexPath indexPath) {
		this._indexPath = indexPath;
	}

	public Object getUserInfo() {
		return _userInfo;
	}

	public void setUserInfo(Object userInfo) {
		this._userInfo = userInfo;
	}

	public static class SubtitleItem extends TextItem {
		String _subtitle;
		String _imageUrl;
		String _defaultImage;
		
		public SubtitleItem(String text, String url) {
			super(text, url);
		}

		/**
		 * Same as the two-argument form, but also records the item's position in the list.
		 */
		public SubtitleItem(String text, String url, IndexPath indexPath) {
			super(text, url, indexPath);
		}

		public String getSubtitle() {
			return _subtitle;
		}

		public void setSubtitle(String subtitle) {
			this._subtitle = subtitle;
		}
		
		public String getImageUrl() {
			return _imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this._imageUrl = imageUrl;
		}

		public String getDefaultImage() {
			return _defaultImage;
		}

		public void setDefaultImage(String defaultImage) {
			this._defaultImage = defaultImage;
		}
	}

	public static class CaptionItem extends TextItem {
		String _caption;

		public CaptionItem(String caption, String text, String url) {
			super(text, url);
			this._caption = caption;
		}

		public CaptionItem(String text, String url) {
			super(text, url);
		}

		public CaptionItem(String text, String url, IndexPath indexPath) {
			super(text, url, indexPath);
		}

		public String getCaption() {
			return _caption;
		}

		public void setCaption(String caption) {
			this._caption = caption;
		}
	}

	/**
	 * Both constructors write the inherited url field directly, because LinkedItem declares no
	 * constructor that takes one.
	 */
	public static class TextItem extends LinkedItem {
		String _text;

		public TextItem(String text, String url) {
			this._text = text;
			this._url = url;
		}

		public TextItem(String text, String url, IndexPath indexPath) {
			this._text = text;
			this._url = url;
			this._indexPath = indexPath;
		}

		public String getText() {
			return _text;
		}

		public void setText(String text) {
			this._text = text;
		}

		/**
		 * Returns the raw text, so a plain adapter shows the item by its text, or "null" when the
		 * text is unset.
		 */
		@Override
		public String toString() {
			return _text;
		}
	}

	/**
	 * Adds a navigation url to a list item; the url is read back through getUrl.
	 */
	public static class LinkedItem extends ListItem implements INavigable {
		String _url;

		public String getUrl() {
			return _url;
		}

		public void setUrl(String url) {
			this._url = url;
		}
	}

	public static class SectionItem extends ListItem {
		String _text;
		Vector<?> _items;

		public SectionItem(String text) {
			this._text = text;
		}

		/**
		 * Wraps the section number in a new IndexPath with -1 as its other argument;
		 * getSectionNumber reads it back through the path's section field.
		 */
		public SectionItem(String text, int sectionNumber) {
			this._text = text;
			this._indexPath = new IndexPath(-1, sectionNumber);
		}

		public String getText() {
			return _text;
		}

		public void setText(String text) {
			this._text = text;
		}

		@Override
		public String toString() {
			return _text;
		}

		/**
		 * Throws NullPointerException when the single-argument constructor was used and no section
		 * number was set afterwards, since the index path is then null.
		 */
		public int getSectionNumber() {
			return _indexPath.section;
		}

		public void setSectionNumber(int sectionNumber) {
			this._indexPath = new IndexPath(-1, sectionNumber);
		}

		/**
		 * Uses only the row of the path and casts the element, so the vector must hold ListItems;
		 * a row outside the vector makes elementAt throw ArrayIndexOutOfBoundsException.
		 */
		public ListItem itemAtIndexPath(IndexPath path) {
			return (ListItem) this._items.elementAt(path.row);
		}

		public void setItems(Vector<?> items) {
			this._items = items;
		}

		public Vector<?> getItems() {
			return this._items;
		}
	}
}

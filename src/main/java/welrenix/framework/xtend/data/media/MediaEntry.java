/*
 * Holds one media item's metadata as Perst-persistent strings (content type, file locator, save
 * date, picture info and data size) alongside an in-memory Bitmap. Copies made by cloneInstance
 * also serve as its prototypes.
 */
package welrenix.framework.xtend.data.media;

import welrenix.framework.android.ui.Prototypable;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.garret.perst.Persistent;
import org.garret.perst.Storage;

public class MediaEntry extends Persistent implements Prototypable, Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Marked transient, so Java serialization does not write it, and a deserialized entry has a
	 * null bitmap.
	 */
	private	transient Bitmap bitmap;
	private String contentType;
	/**
	 * Starts as an empty string rather than null, while the other string fields start null.
	 */
	private String fileLocator = "";
	private String dateSaved;
	private String pictureInfo;
	private String dataSize;
	
	public MediaEntry()
	{
	}
	public MediaEntry(Storage db)
	{
		super(db);
	}
	
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public Prototypable createPrototype() 
	{
		return cloneInstance();
	}
	public MediaEntry cloneInstance() 
	{
		// The copy is built with the no-argument constructor, so no Storage is passed to it; only
		// the four string fields below are carried over.
		MediaEntry m = new MediaEntry();
		m.fileLocator = fileLocator;
		
		m.dataSize = dataSize;
		m.dateSaved = dateSaved;
		m.pictureInfo = pictureInfo;
		
		return m;
	}
	public String getDateSaved() {
		return dateSaved;
	}
	public void setDateSaved(String dateSaved) {
		this.dateSaved = dateSaved;
	}
	public String getPictureInfo() {
		return pictureInfo;
	}
	public void setPictureInfo(String pictureInfo) {
		this.pictureInfo = pictureInfo;
	}
	public String getDataSize() {
		return dataSize;
	}
	public void setDataSize(String imageSize) {
		this.dataSize = imageSize;
	}
	public String getFileLocator() {
		return fileLocator;
	}
	public void setFileLocator(String fileLocator) {
		this.fileLocator = fileLocator;
	}

}

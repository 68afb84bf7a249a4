/*
 * Declares a list-of-values store. Setters configure its source file, delimiter, names and field
 * layout, and load and update both take a TaskMonitor for progress. Lookups translate between
 * names and short codes, or fetch entries by index and through iterators. It also registers
 * StoreUpdateListener objects, has a fire method whose arguments match storeChanged, and creates
 * screens that show its values.
 */
package welrenix.framework.xtend.data.lov;

import welrenix.framework.android.ui.TaskMonitor;
import welrenix.framework.xtend.data.XtendDataModelAware;
import welrenix.framework.xtend.data.XtendDataModelIF;
import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.ui.android.GenericScreen;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public interface XtendLOVStore extends XtendDataModelAware {

	public abstract void setNameField(final String nameField);

	public abstract void setLovIcon(final String lovIcon);

	public abstract String getLovIcon();

	public abstract Vector getLovStrings();

	public abstract void setFileName(final String fileName);

	public abstract void setDelimiter(final String delimiter);

	public abstract void setLovName(final String lovName);

	public abstract void load(TaskMonitor mon);

	public abstract String getShortCodeFor(final String name);

	public abstract String getNameFor(final String shortCode);

	public abstract int getNameIndex();

	public abstract String getLovName();

	public abstract String getFileName();

	public abstract String getVersion();

	public abstract Object getLovStringAt(final int index);

	public abstract Iterator forwardIterator();
	
	public abstract Iterator reverseIterator();

	public abstract void setAppKeyword(final String appKeyword);

	public abstract void setShortCodeField(final String shortCodeField);

	public abstract void setCommandKeyword(final String commandKeyword);

	public abstract void setCommandParams(final String commandParams);

	/**
	 * Add and delete markers are single characters, unlike the delimiter, which is a String.
	 */
	public abstract void setAddMarker(final char addMarker);

	public abstract void setDeleteMarker(final char deleteMarker);

	public abstract String getUpdateCommand();

	public abstract List<String> getUpdaterList();

	public abstract void setUpdaterList(final List<String> updaterList);

	/**
	 * Applies the update data, reporting progress to the monitor, and returns a summary.
	 */
	public abstract String update(final String updateData, TaskMonitor mon);

	public abstract void setPrototype(GenericBean prototype);

	public abstract boolean isInitialized();

	/**
	 * Adds a category argument to the no-argument forwardIterator declared above.
	 */
	public abstract Iterator forwardIterator(final String category);

	public abstract GenericScreen createLOVScreen();
	public void addStoreUpdateListener(final StoreUpdateListener listener);
	/**
	 * The parameters mirror StoreUpdateListener.storeChanged one for one, with a store name in
	 * place of the store ID.
	 */
	public void fireStoreChanged(String storeName, Vector additions, Vector edits, Vector deletions);

	public void close();

	public GenericScreen createFilteredLOVScreen(String label);

}

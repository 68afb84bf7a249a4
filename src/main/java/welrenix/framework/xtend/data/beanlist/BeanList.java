/*
 * Declares the contract for an editable list of beans. It covers Vector-style element access and
 * change, flags that gate adding, deleting, editing and immediate saving, and prototypes built
 * from a GenericBean. It also covers table field lookup, listener notification, and paged access.
 * Element methods take and return plain Object, so callers cast what they read back.
 */
package welrenix.framework.xtend.data.beanlist;

import welrenix.framework.android.ui.Prototypable;
import welrenix.framework.xtend.data.Editable;
import welrenix.framework.xtend.data.bean.BeanChangedListener;
import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.bean.XtendTableField;

import java.util.Iterator;
import java.util.Vector;

public interface BeanList extends Editable
{

	public boolean getAllowAddDelete();
	public int size();
	public Object cloneInstance();
	public String toString();
	public void setElementAt(Object obj, int index);
	public boolean removeElement(Object obj);
	public void removeElementAt(int index);
	public void removeAllElements();
	public boolean isEmpty();
	public void insertElementAt(Object obj, int index);
	public Object elementAt(int index);
	
	public void addElement(Object obj);
	public void setAllowAddDelete(boolean b);
	public boolean contains(Object obj);	
	public String getName();
	public void setName(String name);
	public boolean getEditable();
	public void setEditable(boolean editable);
	public Prototypable getPrototype();
	public void removeBlankEntriesFromList();
	public void setBeanListener(BeanChangedListener listener);
	public void fireBeanChanged();
	public void setPrototype(GenericBean prototype);
	public Prototypable getDataPrototype(final GenericBean bean);
	public Prototypable getRowPrototype();
	public void save();
	/**
	 * Table fields can be looked up either by position or by field name, and both overloads return
	 * an XtendTableField.
	 */
	public XtendTableField getTableField(int n);
	public XtendTableField getTableField(String fieldName);
	public void setPrepopulateStore(String prepopulateStore);
	public String getPrepopulateStore();
	public void setRowViewId(String rowViewId);
	public String getRowViewId();
	public void setPrepopulateLov(String prepopulateLov);
	public String getPrepopulateLov();
	public Prototypable createPrototype();
	/**
	 * Both iterators are raw types, so elements come back as Object.
	 */
	public Iterator getForwardIterator();
	public Iterator getUpdatableIterator();
	/**
	 * Paging is exposed two ways: by creating a separate PageHandler, or directly through getPage
	 * and normalizePages on the list itself.
	 */
	public PageHandler createPageHandler();
	public Vector getPage(int p);
	public void normalizePages();

	public boolean getImmediateSave();

	public void setImmediateSave(boolean immediateSave);
}

/*
 * Keeps a pageable list of rows in a Perst database. Each row is held twice: in an ordered
 * persistent list for position and paging, and in a multidimensional index for query-by-example
 * searches. The mutating methods update both structures together and call modify(). When
 * immediateSave is on, they then write the object through PerstProvider under baseRmsKey. Keys
 * come from a static counter that is read from PerstProvider when the class loads and raised for
 * each storage-backed instance. setPrototype fixes the row class, and the index comparator
 * receives that same row prototype.
 */
package welrenix.framework.xtend.data.perst;

import welrenix.framework.android.ui.Prototypable;
import welrenix.framework.xtend.data.DataValidator;
import welrenix.framework.xtend.data.XtendDataModelIF;
import welrenix.framework.xtend.data.bean.BeanChangedListener;
import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.bean.XtendBean;
import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.beanlist.BeanList;
import welrenix.framework.xtend.data.beanlist.PageHandler;
import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;
import welrenix.framework.xtend.ui.android.wizard.report.beanlist2.BeanListWizard2;

import java.util.Iterator;
import java.util.Vector;

import org.garret.perst.IPersistent;
import org.garret.perst.IPersistentList;
import org.garret.perst.MultidimensionalIndex;
import org.garret.perst.Persistent;
import org.garret.perst.Storage;

public class PerstXtendBeanList2 extends Persistent implements Prototypable, XtendBean, BeanList {

	private String name;
	private XtendReportInfo parent;
	private String prepopulateStore, prepopulateLov;
	private boolean allowAddDelete = true;
	private boolean editable = true;
	private String baseRmsKey;
	/**
	 * Rows in display order; getPage and elementAt use positions in this list, and filterIndex
	 * holds the same row objects for searching.
	 */
	private IPersistentList list;
	/**
	 * Transient, so Perst does not store it with the object.
	 */
	private transient XtendDataModelIF dataModel;
	private GenericBean prototype;
	/**
	 * Decides which rows checkPrototype accepts; while it is null, only String values pass.
	 */
	private PerstItemData rowPrototype;
	private MultidimensionalIndex filterIndex;
	private String validation;
	private transient BeanChangedListener listener;
	/**
	 * Used by getNumPages and getPage, and shared with every page handler; it must be above zero
	 * for the page arithmetic.
	 */
	private int entriesPerPage = 25;
	/**
	 * When true, each mutating call ends with save(); cloneInstance turns it off while copying
	 * rows.
	 */
	private boolean immediateSave = true;
	private boolean inited;
	private String beanIcon = "optionsIcon";
	private String rowViewId;

	private String beanName;
	private boolean configurable;

	/**
	 * Shared by all instances; it mirrors the persisted PST_COUNTER value.
	 */
	private static long counter = 0;
	private static final String PST_COUNTER = "PST_COUNTER";
	
	static{
		// If the stored counter cannot be read, counter stays 0 and only a message is printed.
		try{
			counter = PerstProvider.getInstance().readCounter(PST_COUNTER);
		}catch(Exception e){
			System.out.println("Counter not present: " + PST_COUNTER);
		}
	}
	
	/**
	 * Leaves every field at its declared default; list and filterIndex are created only by the
	 * Storage constructor.
	 */
	public PerstXtendBeanList2() { }
	
	public PerstXtendBeanList2(Storage db){
		super(db);
		// Example: a counter of 41 becomes 42, which gives the key "PST42".
		baseRmsKey = "PST" + getNextCounter();
		System.out.println("Initializing: " + baseRmsKey);
		
		list = getStorage().createList();
		
		ItemDataComparator comparator = new ItemDataComparator();
		filterIndex = getStorage().createMultidimensionalIndex(comparator);
		
		if(prototype != null){
			((ItemDataComparator)filterIndex.getComparator()).setPrototype(new PerstItemData(prototype.getTableFields().size(), getStorage()));
		}
	}
	
	/**
	 * Class-wide lock; it raises the in-memory and the persisted counter by the same step of 1 so
	 * they stay in step.
	 */
	public static synchronized long getNextCounter(){
		counter++;
		PerstProvider.getInstance().incrementCounter(PST_COUNTER, 1);
		return counter;
	}

	/**
	 * Appends at the end of the list and adds the row to the index. A row of the wrong class
	 * raises IllegalArgumentException before anything changes.
	 */
	public synchronized void addElement(Object o) {
		checkPrototype(o);
		PerstItemData data = (PerstItemData)o;
		
		list.add(o);
		filterIndex.add((IPersistent)o);
		
		// Marks the object dirty, so the isModified check in save() lets the write go through.
		modify();
		
		if(immediateSave) save();
	}
	
	/**
	 * When a row prototype is set, the row's class must match it exactly, so subclasses are
	 * rejected too.
	 */
	private void checkPrototype(Object o) {
		if(rowPrototype == null) {
			if(!(o instanceof String))
				throw new IllegalArgumentException("String expected got " + o.getClass());
		}else if(o.getClass() != rowPrototype.getClass())
			throw new IllegalArgumentException(prototype.getClass().getName() + " expected got " + o.getClass().getName()  );	
	}

	/**
	 * Builds a copy under a new key with a cloned field prototype, a fresh index and cloned rows.
	 * It needs prototype to be non-null.
	 */
	public Object cloneInstance() {
		PerstXtendBeanList2 beanList = new PerstXtendBeanList2(getStorage());
		ItemDataComparator comparator = new ItemDataComparator();
		beanList.dataModel = dataModel;
		beanList.prototype = (GenericBean)prototype.cloneInstance();
		// Replaces the index made by the constructor with one whose comparator gets a row
		// prototype sized to the cloned field list.
		beanList.filterIndex = getStorage().createMultidimensionalIndex(comparator);
		((ItemDataComparator)beanList.filterIndex.getComparator()).setPrototype(new PerstItemData(beanList.prototype.getTableFields().size(), getStorage()));
		
		beanList.setAllowAddDelete(getAllowAddDelete());
		beanList.setEditable(getEditable());
		beanList.setName(getName());
		beanList.setPrepopulateStore(getPrepopulateStore());
		beanList.setPrepopulateLov(getPrepopulateLov());
		beanList.rowPrototype = rowPrototype;
		
		// Saving is off while rows are copied, so the copy does not write once per row; the single
		// commit below stores everything.
		beanList.setImmediateSave(false);

		System.out.println("Cloning " + baseRmsKey + " -> " + beanList.baseRmsKey);
		
		Iterator i = list.iterator();
		while(i.hasNext()){
			PerstItemData row = (PerstItemData)i.next();
			beanList.addElement(row.clone());
		}
		
		beanList.setImmediateSave(immediateSave);
		beanList.validation = validation;
		beanList.setRowViewId(rowViewId);
		getStorage().commit();
		
		return beanList;
		
	}

	public void close() { }

	/**
	 * Uses the same exact-class check as the insert methods, then tests membership in the list
	 * only.
	 */
	public boolean contains(Object o) {
		checkPrototype(o);
		return list.contains(o);
	}
	
	/**
	 * Builds a query-by-example row holding what a blank row contains. Example: three fields whose
	 * second is a LOV editor give ["", PRESS_TO_SELECT, ""].
	 */
	public PerstItemData createEmptyExample(){
		PerstItemData qbe = new PerstItemData();
		Vector fields = prototype.getTableFields();
		qbe.data = new String[fields.size()];
		
		String[] data = qbe.data;
		for(int i = 0; i < data.length; i++){
			XtendTableField field = (XtendTableField)fields.elementAt(i);
			// selection-style editors show a placeholder instead of an empty value
			switch(field.getEditorType()) { 
				case GenericBean.EDITOR_LOV:
				case GenericBean.EDITOR_XTEND_STORE_LOV:
				case GenericBean.EDITOR_XTEND_BEAN_LIST_LOV:
					data[i] = GenericBean.PRESS_TO_SELECT; break;
					
				default:
					data[i] = "";
			}
			
		}
		
		return qbe;
	}

	/**
	 * Each call returns a new handler whose current page starts at 0.
	 */
	public PageHandler createPageHandler() {
		return new PagedBeanListPageHandler();
	}

	/**
	 * Makes an empty list with the same settings and a new key. It hands over the same prototype
	 * bean rather than a clone, and copies no rows.
	 */
	public Prototypable createPrototype() {
		PerstXtendBeanList2 beanList = new PerstXtendBeanList2(getStorage());
		beanList.setPrototype((GenericBean)getPrototype());
		beanList.setEntriesPerPage(getEntriesPerPage());
		beanList.dataModel = dataModel;
		beanList.setAllowAddDelete(getAllowAddDelete());
		beanList.setEditable(getEditable());
		beanList.setName(getName());
		beanList.setPrepopulateStore(getPrepopulateStore());
		beanList.setPrepopulateLov(getPrepopulateLov());
		beanList.setValidation(validation);
		beanList.setRowViewId(rowViewId);
		
		return beanList;
	}
	
	/**
	 * Frees the indexed row objects first, then the index and the list; it does nothing while
	 * inited is false.
	 */
	public void deallocate() {
		if(inited) {
			filterIndex.deallocateMembers();
			filterIndex.deallocate();
			list.deallocate();
		}
	}
	
	private void debug(Object s) {
	}
	
	/**
	 * Any exception thrown while freeing is printed and not passed on.
	 */
	public void delete() {
		try {
			deallocate();
			list.deallocate();
			filterIndex.deallocateMembers();
			filterIndex.deallocate();
		}catch(Exception e) {e.printStackTrace();}
	}
	
	public synchronized Object elementAt(int elementIndex) {
		return list.get(elementIndex);
	}
	
	/**
	 * Only notifies when a listener is set; the listener is transient, so it must be set again on
	 * a loaded object.
	 */
	public void fireBeanChanged() {
		if(listener != null) {
			listener.beanChanged(this);
		}
	}

	public boolean getAllowAddDelete() {
		return allowAddDelete;
	}

	public String getBaseRmsKey() {
		return baseRmsKey;
	}

	public XtendDataModelIF getDataModel() {
		return dataModel;
	}

	/**
	 * Returns an empty row with one slot per table field of the given bean.
	 */
	public Prototypable getDataPrototype(GenericBean b) {
		return new PerstItemData(b.getTableFields().size(), getStorage());
	}
	
	public boolean getEditable() {
		return editable;
	}

	public int getEntriesPerPage() {
		return entriesPerPage;
	}

	public synchronized Iterator getForwardIterator() {
		return list.iterator();
	}
	
	public boolean getImmediateSave(){
		return immediateSave;
	}

	public String getName() {
		return name;
	}

	/**
	 * An empty list still reports one page. Example with 25 per page: 50 rows give 2 pages and 51
	 * rows give 3.
	 */
	public synchronized int getNumPages() {
		int numPages;
		if(list.size() == 0)
			numPages = 1;
		else {
			numPages = list.size() / entriesPerPage;
		
			if( (list.size() % entriesPerPage) > 0)
				numPages++;
		}
		return numPages;
	}

	/**
	 * Starts at index entriesPerPage*pageNum. Example: page 2 with 25 per page starts at row 50
	 * and returns up to 25 rows, so the last page may be shorter.
	 */
	public Vector getPage(int pageNum) {
		Iterator i = list.listIterator(entriesPerPage * pageNum);
		Vector v = new Vector(entriesPerPage, 1);
		for(int count = 0; i.hasNext() && count < entriesPerPage; count++){
			v.addElement(i.next());
		}
		
		return v;
	}

	public XtendReportInfo getParent() {
		return parent;
	}

	public String getPrepopulateLov() {
		return prepopulateLov;
	}

	public String getPrepopulateStore() {
		return prepopulateStore;
	}

	public Prototypable getPrototype() {
		return prototype;
	}
	
	public Prototypable getRowPrototype() {
		return rowPrototype;
	}

	/**
	 * Looks the field up by its position in the prototype's field list.
	 */
	public XtendTableField getTableField(int i) {
		return (XtendTableField)prototype.getTableFields().elementAt(i);
	}

	public XtendTableField getTableField(String name) {
		return prototype.getTableField(name);
	}

	public synchronized Iterator getUpdatableIterator() {
		return list.iterator();
	}

	public String getValidation() {
		return validation;
	}

	/**
	 * Rows at or after elementIndex move one place later; the index does not track positions, so
	 * it is only added to.
	 */
	public synchronized void insertElementAt(Object obj, int elementIndex) {
		checkPrototype(obj);
		PerstItemData data = (PerstItemData)obj;
		
		list.add(elementIndex, obj);
		filterIndex.add((IPersistent)obj);
		
		modify();
		if(immediateSave) save();

	}

	public synchronized boolean isEmpty(){
		return (list.size() == 0);
	}

	public void normalizePages() {
	}

	/**
	 * deallocateMembers frees the row objects themselves before the index is emptied.
	 */
	public synchronized void removeAllElements() {
		list.clear();
		filterIndex.deallocateMembers();
		filterIndex.clear();
		modify();
		if(immediateSave) save();
	}

	/**
	 * Searches the index with the empty example, so the comparator decides which rows count as
	 * blank. Each match is removed from both structures and freed. If nothing matches, it returns
	 * without modify() or save().
	 */
	public synchronized void removeBlankEntriesFromList() {
		PerstItemData qbe = createEmptyExample();
		Iterator results = filterIndex.iterator(qbe);
		if(!results.hasNext()) return;
		
		while(results.hasNext()){
			IPersistent p = (IPersistent)results.next();
			list.remove(p);
			filterIndex.remove(p);
			p.deallocate();
			// The index changed under the iterator, so the search starts again.
			results = filterIndex.iterator(qbe);
		}
		modify();
		
		if(immediateSave) save();
	}

	/**
	 * modify() and save() run even when the row was not in the list, and then false is returned.
	 */
	public synchronized boolean removeElement(Object obj) {
		checkPrototype(obj);
		boolean removed = list.remove(obj);
		
		if(removed) {
			IPersistent p = (IPersistent)obj;
			filterIndex.remove(p);
			p.deallocate();
		}
		
		modify();
		if(immediateSave) save();
		
		return removed;
	}

	/**
	 * Index, deallocation and saving are touched only when the list returned a row for that
	 * position.
	 */
	public synchronized void removeElementAt(int elementIndex) {
	
		Object o = list.remove(elementIndex);
		if(o != null) {
			IPersistent p = (IPersistent)o;
			filterIndex.remove(p);
			p.deallocate();
			modify();
			if(immediateSave) save();
		}
	}

	/**
	 * Writes only if something called modify() since the last store, keyed by baseRmsKey.
	 */
	public void save() {
		if(isModified()) {
			System.out.println("Saving: " + baseRmsKey);
			PerstProvider.getInstance().savePerstObject(baseRmsKey, this);
		}
	}

	public void setAllowAddDelete(boolean allowAddDelete) {
		this.allowAddDelete = allowAddDelete;
	}

	public void setBaseRmsKey(String baseRmsKey) {
		this.baseRmsKey = baseRmsKey;
	}

	public void setBeanListener(BeanChangedListener beanListener) {
		this.listener = beanListener;
	}

	/**
	 * Hands the model on to the field prototype as well, so both use the same one.
	 */
	public void setDataModel(XtendDataModelIF m) {
		dataModel = m;
		if(prototype != null)
			prototype.setDataModel(m);
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * The replaced row leaves the index and, unless it is the new row itself, is deallocated
	 * before the new row is indexed.
	 */
	public synchronized void setElementAt(Object obj, int elementIndex) {
		checkPrototype(obj);
		
		PerstItemData p = (PerstItemData)obj;
		// list.set returns the row that was at that position, which is then taken out of the
		// index.
		Object o = list.set(elementIndex, obj);
		
		if(o != null) {
			IPersistent old = (IPersistent)o;
			filterIndex.remove(old);
			if(old != obj) old.deallocate();
		}
		filterIndex.add((IPersistent)obj);

		modify();
		if(immediateSave) save();
	}

	public void setEntriesPerPage(int e) {
		entriesPerPage = e;
	}
	
	public void setImmediateSave(boolean b){
		immediateSave = b;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParent(XtendReportInfo p) {
		parent = p;
	}

	public void setPrepopulateLov(String lov) {
		prepopulateLov = lov;
	}

	public void setPrepopulateStore(String prepopulateStore) {
		this.prepopulateStore = prepopulateStore;
	}

	/**
	 * s must be non-null. The row prototype is derived from its field count and is also passed to
	 * the index comparator.
	 */
	public void setPrototype(GenericBean s) {
		prototype = s;
		s.setDataModel(dataModel);
		rowPrototype = (PerstItemData)getDataPrototype(s);
		setRowPrototype(rowPrototype);
	}
	
	/**
	 * Only updates the comparator once the index exists, so this is harmless on an object built
	 * with the no-argument constructor.
	 */
	public void setRowPrototype(PerstItemData prototype) {
		this.rowPrototype = prototype;
		if(filterIndex != null)
			((ItemDataComparator)filterIndex.getComparator()).setPrototype(prototype);
	}

	public void setValidation(String validation) {
		this.validation = validation;
	}

	public synchronized int size() {
		return list.size();
	}

	public void updateStoreValues(String lovName, Vector added, Vector edited, Vector deleted) {
	}

	public void validate() {
		DataValidator.validateList(this);		
	}

	/**
	 * Passes the invalidation on to the list as well as to this object.
	 */
	public void invalidate() {
		super.invalidate();
		list.invalidate();
	}
	
	/**
	 * Tracks its own current page and reads entriesPerPage and the row count from the enclosing
	 * list.
	 */
	class PagedBeanListPageHandler implements PageHandler{
		
		private int currentPage = 0;

		public int getCurrentPage() {
			return currentPage;
		}

		public int getEntriesPerPage() {
			return PerstXtendBeanList2.this.getEntriesPerPage();
		}

		/**
		 * Maps a row of the shown page to a list index. Example: page 1, row 3, 25 per page gives
		 * 28.
		 */
		public int getEntryIndexFor(int tableIndex) {
			return getEntriesPerPage() * currentPage + tableIndex;
		}

		/**
		 * At the last page it returns null and does not move currentPage.
		 */
		public Vector getNextPage() {
			Vector page;
			if(currentPage < getNumPages()-1) {
				currentPage++;
				page = getPage(currentPage);
				System.out.println("Loaded page " + currentPage + " " + page);
			} else {
				page = null;
			}
			
			return page;
		}

		public int getNumPages() {
			return PerstXtendBeanList2.this.getNumPages();
		}

		public Vector getPage(int i) {
			return PerstXtendBeanList2.this.getPage(i);
		}

		/**
		 * At page 0 it returns null and does not move currentPage.
		 */
		public Vector getPreviousPage() {
			Vector page;
			if(currentPage > 0) {
				currentPage--;
				page = getPage(currentPage);
				System.out.println("Loaded page " + currentPage + " " + page);
			} else {
				page = null;
			}
			
			return page;
		}

		public int getTotalEntries() {
			return PerstXtendBeanList2.this.size();
		}

		public void resetPaging() {
			currentPage = 0;
		}

		/**
		 * Changes the enclosing list's setting, so every handler of this list sees the new size.
		 */
		public void setEntriesPerPage(int entriesPerPage) {
			PerstXtendBeanList2.this.setEntriesPerPage(entriesPerPage);
		}
	}

	public Class createEditorWizard() {
		return BeanListWizard2.class;
	}
	
	public String getIntentID(){
		return "welrenix.framework.xtend.ui.android.wizard.editor.beanlist.BeanListWizard2.beanList";
	}

	public String getBeanIcon() {
		return beanIcon;
	}

	public String getBeanName() {
		return beanName;
	}

	public void setBeanName(String s) {
		this.beanName = s;
	}

	public boolean isConfigurable() {
		return configurable;
	}

	public void setConfigurable(boolean b) {
		this.configurable = b;
	}

	@Override
	public String getPasswordProtect() {
		return null;
	}

	public String getRowViewId() {
		return rowViewId;
	}

	public void setRowViewId(String rowViewId) {
		this.rowViewId = rowViewId;
	}
	
	
}

/*
 * Keeps a list of values in a Perst database as PerstItemData rows, each a set of string fields in
 * which one field holds a name and another an integer short code. Each row sits in three indexes:
 * a unique index keyed by the upper-cased name, a unique index keyed by the short code, and a
 * multidimensional index that is queried by example to build temporary, ordered indexes for
 * searches and iteration. Rows come from a file through load, and later from update text that
 * adds, edits or disables rows, checked in one pass and applied in a second. save marks the store
 * modified, hands it to PerstProvider and notifies the registered StoreUpdateListeners. The inner
 * filter and page classes read from whatever index they are given, such as one from
 * getSearchIndex.
 */
package welrenix.framework.xtend.data.perst;

import welrenix.framework.android.ui.TaskMonitor;
import welrenix.framework.android.util.FileReader;
import welrenix.framework.xtend.data.XtendDataModelIF;
import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.beanlist.PageHandler;
import welrenix.framework.xtend.data.lov.LOVFilter;
import welrenix.framework.xtend.data.lov.LOVFilterListener;
import welrenix.framework.xtend.data.lov.StoreUpdateListener;
import welrenix.framework.xtend.data.lov.XtendLOVStore;
import welrenix.framework.xtend.ui.android.GenericScreen;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.garret.perst.Index;
import org.garret.perst.MultidimensionalIndex;
import org.garret.perst.Persistent;
import org.garret.perst.Storage;

public class PerstLOVStore extends Persistent implements XtendLOVStore {
	/**
	 * Collects the names of rows whose index key starts with the typed text; the index is expected
	 * to be keyed by upper-cased names, as getSearchIndex builds it.
	 */
	class NameFilter implements LOVFilter {
		private boolean cancel = false;
		private Index currentIndex;
		private LOVFilterListener listener;
		
		private NameFilter(Index index) {
			currentIndex = index;
		}
		public void cancelFilter() {
			cancel = true;
		}
		/**
		 * Stops once 25 names (maxFilterResults) are gathered and reports filterFailed instead of
		 * a result, so exactly 25 matches already count as too many. cancelFilter sets the flag
		 * checked after each row; once it is set, the loop ends and filterCanceled is sent in
		 * place of the partial list.
		 */
		public void checkFilter(String filterText, boolean caseSensitive) {
			cancel = false;
			Vector<String> filteredRows = new Vector<String>(maxFilterResults);
			
			Iterator iterator;
			
			if (caseSensitive) { 
				iterator = currentIndex.prefixIterator(filterText);
			} else {
				iterator = currentIndex.prefixIterator(filterText.toUpperCase());
			}
			
			while (iterator.hasNext()) {
				PerstItemData entry = (PerstItemData)iterator.next();
				filteredRows.addElement(entry.getFieldAt(nameIndex));
				if (filteredRows.size() >= maxFilterResults) {
					System.out.println("Too many results...");
					if (listener != null) {
						listener.filterFailed(new RuntimeException("Too many results"));
					}
					return;
				}
				if (cancel) break;
			}
			
			if (listener != null) {
				if (cancel) {
					listener.filterCanceled();
				} else {
					listener.filterComplete(filteredRows);
				}
			}
		}
		public void setFilterListener(LOVFilterListener listener) {
			this.listener = listener;
		}
	}
	/**
	 * Pages through a given index 25 entries at a time. The same Vector is cleared and refilled on
	 * every page move, so a Vector returned earlier changes under the caller.
	 */
	class StorePageHandler implements PageHandler {
		private Index currentIndex;
		private int currentOffset = 0;	// The current offset in the Iterator at which we are at in terms of rows.
		private int currentPage = 0;
		private Vector retVal = new Vector(entriesPerPage);
		
		private StorePageHandler(Index index) {
			currentIndex = index;
		}
		public int getCurrentPage() {
			return currentPage;
		}
		public int getEntriesPerPage() {
			return entriesPerPage;
		}
		/**
		 * Maps a row on the shown page to its overall position, e.g. page 2 and row 3 give 2 * 25
		 * + 3 = 53.
		 */
		public int getEntryIndexFor(int tableIndex) {
			return (currentPage * getEntriesPerPage()) + tableIndex;
		}
		/**
		 * Returns null when already on the last page and leaves the state unchanged. The offset
		 * moves by a whole page of index positions, while extractIteratorData keeps reading past
		 * disabled rows until it has up to 25 enabled names.
		 */
		public Vector getNextPage() {
			Vector retVal=null;
			if (currentPage < getNumPages()-1) {
				currentPage++;
				currentOffset += entriesPerPage;
				this.retVal.removeAllElements();
				extractIteratorData(currentIndex, currentOffset, this.retVal);
				retVal = this.retVal;
			}
			return retVal;
		}
		/**
		 * Ceiling division over every entry in the index, disabled ones included: 60 entries give
		 * 60 / 25 = 2 plus 1 for the remainder of 10, so 3 pages.
		 */
		public int getNumPages() {
			int numPages = currentIndex.size() / entriesPerPage;
			if (currentIndex.size() % entriesPerPage != 0) numPages++;
			return numPages;
		}
		public Vector getPage(int page) {
			return null;
		}
		public Vector getPreviousPage() {
			Vector retVal = null;
			if (currentPage > 0) {
				currentPage--;
				currentOffset -= entriesPerPage;
				this.retVal.removeAllElements();
				extractIteratorData(currentIndex, currentOffset, this.retVal);
				retVal = this.retVal;
			}
			return retVal;
		}
		public int getTotalEntries() {
			return currentIndex.size();
		}
		/**
		 * Only rewinds the counters; the Vector holding the last page is not refilled.
		 */
		public void resetPaging() {
			currentPage = 0;
			currentOffset = 0;
		}
	}

	/**
	 * Prefix of the storage name built by getRmsSafeFileName.
	 */
	protected static final String LOV_UPDATE = "LOV-Upd-";
	/**
	 * During load, the store is saved after every 100 rows.
	 */
	public static final int TRANSACTION_COUNT = 100;
	private static final int entriesPerPage = 25;
	private static final int maxFilterResults = 25;
	/**
	 * Default layout: shortCode at field 0 and itemName at field 1, matching the default
	 * shortCodeIndex and nameIndex.
	 */
	private static final transient GenericBean defaultPrototype = new GenericBean();

	static {
		defaultPrototype.putField("shortCode", 0, "", "");
		defaultPrototype.putField("itemName", 0, "", "");
	}

	/**
	 * Keeps the result within 32 characters: the prefix takes 8, so names longer than 24 are cut
	 * to their first 24 characters.
	 */
	public static String getRmsSafeFileName(String fileName) {
		int maxLength = 32 - LOV_UPDATE.length();
		return (fileName.length() <= maxLength)?
				LOV_UPDATE+fileName: 
				LOV_UPDATE+fileName.substring(0,maxLength);
	}

	private String appKeyword;
	private Index activeNameIndex;
	private Index activeShortCodeIndex;
	private String commandKeyword;
	/**
	 * Optional parameters appended to the update command.
	 */
	private String commandParams;

	/**
	 * Transient fields are not stored with the object in the database.
	 */
	private transient XtendDataModelIF dataModel;

	protected String fileName;
	/**
	 * Holds every row, including disabled ones; queries filter them through the enabled flag of
	 * the example.
	 */
	private MultidimensionalIndex filterIndex;
	private boolean loaded;
	private boolean sortByShortCode;
	private transient Vector storeListeners;
	private List updater;

	/**
	 * Filled during update and cleared once it has been reported. editedProducts gets an old name
	 * and a new name for each edit, which is why update halves its size.
	 */
	private transient Vector addedProducts = new Vector(1,1);
	protected char addMarker = '+';
	private transient Vector deletedProducts = new Vector(1,1);
	protected char deleteMarker = '-';
	protected String delimiter = ";";
	private transient Vector editedProducts = new Vector(1,1);
	private String lovIcon = "updateIcon";
	protected String lovName = "LOV";
	private String nameField = "itemName";
	/**
	 * Field positions of the name and short code within a row; setPrototype recomputes them.
	 */
	private int nameIndex = 1;
	private GenericBean prototype = defaultPrototype;
	private String shortCodeField = "shortCode";
	private int shortCodeIndex = 0;
	protected String version = "0";

	/**
	 * Creates no indexes; only the Storage constructor below sets them up.
	 */
	public PerstLOVStore() {
	}

	/* Creates the store together with its indexes in the given storage. */
	public PerstLOVStore(Storage db) {
		super(db);
		// Both indexes are unique, so put returns false for a key already present; addLOVEntry
		// relies on this to detect duplicate names.
		activeNameIndex = getStorage().createRandomAccessIndex(String.class, true);
		activeShortCodeIndex = getStorage().createIndex(int.class, true);
		ItemDataComparator comparator = new ItemDataComparator();
		// The comparator's prototype is sized from the prototype in use at construction, the
		// two-field default unless setPrototype changes it later.
		comparator.setPrototype(new PerstItemData(prototype.getTableFields().size(),db));
		filterIndex = getStorage().createMultidimensionalIndex(comparator);
	}

	/**
	 * The name index is filled first, so a duplicate name throws before the row reaches the other
	 * two indexes. A short code that is not an integer throws after the name was indexed, which
	 * leaves the row in the name index only.
	 */
	private void addLOVEntry(PerstItemData entry) {
		boolean added = activeNameIndex.put(entry.getFieldAt(nameIndex).toUpperCase(), entry);
		if (!added) throw new RuntimeException("Duplicate name detected: "+entry.getFieldAt(nameIndex));
		activeShortCodeIndex.put(new Integer(Integer.parseInt(entry.getFieldAt(shortCodeIndex))),entry);
		filterIndex.add(entry);
	}

	/**
	 * With checkOnly true, nothing runs at all. Otherwise the colon-separated data is matched by
	 * its short code: an existing row is edited in place, re-enabled and re-keyed under its new
	 * name, while an unknown code creates a row. A duplicate name on a new row is printed and
	 * skipped, so it is not counted as added. Any other failure is rethrown with the exception
	 * class and the offending text.
	 */
	private void addProduct(String productData, boolean checkOnly) {
		try {
			if (!checkOnly) {
				if (productData == null) {
					throw new IllegalArgumentException("Invalid productData");
				} else if (productData.indexOf(":") == -1) {
					throw new IllegalArgumentException("No colon");
				} else {
					String[] data = productData.split(":");
					String shortCode = data[shortCodeIndex];
					PerstItemData entry = (PerstItemData)activeShortCodeIndex.get(new Integer(Integer.parseInt(shortCode)));

					if (entry != null) { // Editing existing product.
						String oldName = entry.getFieldAt(nameIndex);
						editEntry(entry, data);
						// A row disabled by an earlier deletion comes back when the same short
						// code is added again.
						reactivateLOVEntry(entry);
						String newName = entry.getFieldAt(nameIndex).toUpperCase();
						System.out.println("Reindexing: "+oldName.toUpperCase()+" to "+newName);
						// The name index is keyed by the upper-cased name, so the old key has to
						// be removed before the row is put under its new name.
						activeNameIndex.remove(oldName.toUpperCase());
						activeNameIndex.put(newName, entry);
						activeNameIndex.modify();
						entry.modify();
						editedProducts.addElement(oldName);
						editedProducts.addElement(entry.getFieldAt(nameIndex));
					} else { // Adding new product
						PerstItemData newEntry = createNewEntry(data);
						try {
							addLOVEntry(newEntry);	
							addedProducts.addElement(newEntry.getFieldAt(nameIndex));
						} catch (Exception e) {
							System.out.println(e.getMessage());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getClass().getName()+" at '"+productData+"'");
		}
	}

	public void addStoreUpdateListener(StoreUpdateListener listener) {
		// The listener list is created on first use, and a listener already present is not added
		// twice.
		if (storeListeners == null) storeListeners = new Vector(1,1);
		if (!storeListeners.contains(listener)) {
			storeListeners.addElement(listener);
		}
	}

	public void close() {
		;
	}

	public GenericScreen createFilteredLOVScreen(String queryCriteria) {
		PerstItemData qbe = createSearchExample(queryCriteria, true);

		// Each call creates a new index in the storage, keyed by upper-cased names of the rows
		// matching the query.
		Index tempIndex = getStorage().createRandomAccessIndex(String.class, true);
		Iterator rows = filterIndex.iterator(qbe);
		while (rows.hasNext()) {
			PerstItemData entry = (PerstItemData)rows.next();
			tempIndex.put(entry.getFieldAt(nameIndex).toUpperCase(), entry);
		}
		return createLOVScreen(tempIndex, tempIndex);
	}

	public GenericScreen createLOVScreen() {
		return createFilteredLOVScreen(null);
	}

	private GenericScreen createLOVScreen(Index orderingIndex, Index nameIndex) {
		return null;
	}

	public LOVFilter createNameFilter(Index index) {
		return new NameFilter(index);
	}

	/**
	 * Create a new persistent object for the data array.
	 */
	private PerstItemData createNewEntry(String[] data) {
		PerstItemData newEntry = new PerstItemData(prototype.getTableFields().size(),getStorage());
		for (int j = 0; j < data.length; j++) {
			try {
				newEntry.setFieldAt(j, data[j].trim());
			} catch (Exception e) {
				System.out.println(Arrays.toString(data));
				e.printStackTrace();
			}
		}
		return newEntry;
	}

	public PageHandler createPageHandler(Index index) {
		return new StorePageHandler(index);
	}

	/**
	 * Creates an object to be used in a query by example, such as when searching 
	 * for or filtering a list of beans.
	 * 
	 * @param queryCriteria - fields and values to include in the example, in the
	 * form fieldName,fieldValue,fieldName,fieldValue
	 * @param enabled - Whether to set the enabled flag so that we don't get 
	 * back inactive (deleted) products.
	 */
	private PerstItemData createSearchExample(String queryCriteria, boolean enabled) {
		PerstItemData example = new PerstItemData(prototype.getTableFields().size(), getStorage());
		example.setEnabled(enabled);
		if (queryCriteria != null && !queryCriteria.equals("")) {
			String[] filterData = queryCriteria.split(",");
			for (int i = 0; i < filterData.length; i+=2) {
				String key = filterData[i];
				String value = filterData[i+1];
				int pos = prototype.indexOf(key);
				example.setFieldAt(pos, value);
			}
			return example;
		} else {
			return example;
		}
	}

	/**
	 * To be called before removing the object of this class from the database.
	 */
	@Override
	public void deallocate() {
		// The filter index holds every entry and frees them once; the other indexes share those
		// entries, so each only frees itself.
		filterIndex.deallocateMembers();
		filterIndex.deallocate();
		activeNameIndex.deallocate();
		activeShortCodeIndex.deallocate();
	}

	/**
	 * Deletion only disables the row; it stays in all three indexes. An unknown short code is
	 * ignored. A code that is not an integer throws even in the checking pass, so update rejects
	 * the text before any change is made.
	 */
	private void deleteProduct(String shortCode, boolean checkOnly) {
		try {
			PerstItemData entry = (PerstItemData)activeShortCodeIndex.get(new Integer(Integer.parseInt(shortCode)));
			if (entry != null) {
				if (!checkOnly) {
					disableLOVEntry(entry);
					entry.modify();
					deletedProducts.addElement(entry.getFieldValueAsString(nameIndex));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getClass().getName()+" at "+shortCode);
		}
	}

	private void disableLOVEntry(PerstItemData entry) {
		entry.setEnabled(false);
	}

	private void editEntry(PerstItemData entry, String[] data) {
		for (int j = 0; j < data.length; j++) {
			try {
				entry.setFieldAt(j, data[j].trim());
			} catch (Exception e) {
				System.out.println(Arrays.toString(data));
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts reading at position offset in the index and adds only enabled rows, stopping after 25
	 * of them or at the end of the index.
	 */
	private void extractIteratorData(Index index, int offset, Vector names) {
		Iterator pageData = index.entryIterator(offset, 0);
		int count = 0;
		while (pageData.hasNext()) {
			Map.Entry entry = (Map.Entry)pageData.next();
			PerstItemData item = (PerstItemData)entry.getValue();
			if (item.getEnabled()) {
				names.addElement(item.getFieldAt(nameIndex));
				count++;
			}
			if (count == entriesPerPage) break;
		}
	}

	/**
	 * Listeners receive the live Vectors, which update clears right after this call, so a listener
	 * has to copy any it wants to keep. save calls this with three nulls.
	 */
	public void fireStoreChanged(String lovName, Vector added, Vector edited, Vector deleted) {
		if (storeListeners != null) {
			for (int i = 0; i < storeListeners.size(); i++) {
				StoreUpdateListener storeListener = (StoreUpdateListener)storeListeners.elementAt(i);
				storeListener.storeChanged(lovName, added, edited, deleted);
			}
		}
	}

	/**
	 * Builds a new index in the storage on each call and returns an iterator over it, ordered
	 * either by the integer short code or by the name as stored. Only enabled rows are included.
	 */
	public Iterator forwardIterator() {
		PerstItemData qbe = createSearchExample(null, true);
		if (sortByShortCode) {
			Index tempIndex = getStorage().createRandomAccessIndex(Integer.class, true);
			Iterator rows = filterIndex.iterator(qbe);
			while (rows.hasNext()) {
				PerstItemData entry = (PerstItemData)rows.next();
				tempIndex.put(Integer.valueOf(Integer.parseInt(entry.getFieldAt(shortCodeIndex))), entry);
			}
			return tempIndex.iterator();
		} else {
			Index tempIndex = getStorage().createRandomAccessIndex(String.class, true);
			Iterator rows = filterIndex.iterator(qbe);
			while (rows.hasNext()) {
				PerstItemData entry = (PerstItemData)rows.next();
				tempIndex.put(entry.getFieldAt(nameIndex), entry);
			}
			return tempIndex.iterator();
		}
	}

	/**
	 * Always orders by name, whatever sortByShortCode is set to.
	 */
	public Iterator forwardIterator(String queryCriteria) {
		PerstItemData qbe = createSearchExample(queryCriteria, true);
		Index tempIndex = getStorage().createRandomAccessIndex(String.class, true);
		Iterator rows = filterIndex.iterator(qbe);
		while (rows.hasNext()) {
			PerstItemData entry = (PerstItemData)rows.next();
			tempIndex.put(entry.getFieldAt(nameIndex), entry);
		}
		return tempIndex.iterator();
	}

	public char getAddMarker() {
		return addMarker;
	}

	public String getAppKeyword() {
		return appKeyword;
	}

	public String getCommandKeyword() {
		return commandKeyword;
	}

	public String getCommandParams() {
		return commandParams;
	}

	public XtendDataModelIF getDataModel() {
		return dataModel;
	}

	public char getDeleteMarker() {
		return deleteMarker;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public String getFileName() {
		return fileName;
	}

	public String getLovIcon() {
		return lovIcon;
	}

	public String getLovName() {
		return lovName;
	}
	/**
	 * Reads by position in the name index, where disabled rows are counted too.
	 */
	public Object getLovStringAt(int index) {
		return activeNameIndex.getAt(index);
	}
	public Vector getLovStrings() {
		return null;
	}
	/**
	 * Also finds disabled rows. An unknown code leaves entry null, so the next line throws a
	 * NullPointerException.
	 */
	public String getNameFor(String shortCode) {
		PerstItemData entry = (PerstItemData)activeShortCodeIndex.get(new Integer(Integer.parseInt(shortCode)));
		return entry.getFieldAt(nameIndex);
	}
	public int getNameIndex() {
		return nameIndex;
	}
	public GenericBean getPrototype() {
		return prototype;
	}
	/**
	 * The lookup ignores case, because keys are stored upper-cased.
	 */
	public String getShortCodeFor(String value) {
		PerstItemData entry = (PerstItemData)activeNameIndex.get(value.toUpperCase());
		return entry.getFieldAt(shortCodeIndex);
	}
	/**
	 * For example, appKeyword "app", delimiter ";", lovName "Price List", no command keyword,
	 * version "3" and no params give "APP;UPD_PRICE_LIST;3". Params are appended only when they
	 * are non-blank, and the whole command is upper-cased.
	 */
	public String getUpdateCommand() {
		StringBuffer sb = new StringBuffer();
		sb.append(appKeyword);
		sb.append(delimiter);
		if (commandKeyword == null) {
			sb.append("UPD_"+getLovName().toUpperCase().replace(' ', '_'));
		} else {
			sb.append(commandKeyword);
		}
		sb.append(delimiter);
		sb.append(version);
		if (commandParams != null && !commandParams.trim().equals("")) {
			sb.append(delimiter);
			sb.append(commandParams);
		}
		return sb.toString().toUpperCase();
	}

	public List getUpdaterList() {
		return updater;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Disabled rows count too, so a store whose rows are all disabled still reports true.
	 */
	public boolean isInitialized() {
		return activeNameIndex.size()>0;
	}

	/**
	 * Loads the entries from the file unless they were already loaded.
	 * @param monitor optional progress monitor, may be null
	 */
	public void load(TaskMonitor monitor) {
		// loaded is a stored field and is set only after a load that reaches the end of the file.
		if (!loaded) {
			System.out.println("LOADING FROM FILE: "+fileName);
			loadFromFile(monitor);
		} else {
			System.out.println("ALREADY LOADED FROM FILE: "+fileName);
		}
	}

	/**
	 * Reads the entries from the file, saving every TRANSACTION_COUNT entries.
	 * @param monitor optional progress monitor, may be null
	 */
	private void loadFromFile(TaskMonitor monitor) {
		try {
			String s = FileReader.readFileAsString(fileName);
			String[] lines = s.split("\n");
			int numLines = Integer.parseInt(lines[0].split(":")[1]);
			if (monitor != null) {
				monitor.setNumTasks(numLines);
				monitor.nextTask("Loading "+getLovName(), null);
			}
			version = lines[1].split(":")[1];
			if (monitor != null) {
				monitor.nextTask("Loading "+getLovName(), null);
			}
			String line;
			int count = 0;

			for (int lineNum = 2; lineNum < lines.length; lineNum++) {
				line = lines[lineNum];
				if (monitor != null) {
					monitor.nextTask(null, null);
				}
				String[] data = line.split(":");
				PerstItemData entry = createNewEntry(data);
				System.out.println(entry);
				addLOVEntry(entry);
				count++;
				if (count % TRANSACTION_COUNT == 0) {
					save();
				}
			}
			loaded = true;
		} catch (Throwable e) {
			System.out.println("ERROR IN LOAD");
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			System.out.println("FINAL SAVE");
			save();
		}
	}

	private void processAddProducts(String line, boolean checkOnly) {
		// The delimiter is passed to String.split, so it is read as a regular expression.
		String[] data = line.trim().split(delimiter);
		for (int i = 0; i < data.length; i++) {
			String productData = data[i];
			addProduct(productData, checkOnly);
		}
	}

	private void processDeleteProducts(String line, boolean checkOnly) {
		String[] data = line.trim().split(delimiter);
		for (int i = 0; i < data.length; i++) {
			String shortCode = data[i];
			deleteProduct(shortCode, checkOnly);
		}
	}

	private void reactivateLOVEntry(PerstItemData entry) {
		entry.setEnabled(true);
	}

	public Iterator reverseIterator() {
		return null;
	}

	/**
	 * modify marks the object changed before it is handed over to be saved.
	 */
	public void save() {
		modify();
		PerstProvider.getInstance().savePerstObject(lovName, this);
		fireStoreChanged(lovName, null, null, null);
	}
	public void setAddMarker(char addMarker) {
		this.addMarker = addMarker;
	}
	public void setAppKeyword(String appKeyword) {
		this.appKeyword = appKeyword;
	}
	public void setCommandKeyword(String commandKeyword) {
		this.commandKeyword = commandKeyword;
	}
	public void setCommandParams(String params) {
		this.commandParams = params;
	}
	public void setDataModel(XtendDataModelIF model) {
		this.dataModel = model;
	}
	public void setDeleteMarker(char deleteMarker) {
		this.deleteMarker = deleteMarker;
	}
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setLovIcon(String lovIcon) {
		this.lovIcon = lovIcon;
	}
	public void setLovName(String lovName) {
		this.lovName = lovName;
	}
	public void setNameField(String name) {
		this.nameField = name;
	}
	/**
	 * Looks up the name and short code fields by display name, so setNameField and
	 * setShortCodeField must be called first for their values to take effect. If no field matches,
	 * the previous position is kept. The comparator is given a new prototype only when the filter
	 * index exists.
	 */
	public void setPrototype(GenericBean bean) {
		this.prototype = bean;
		Vector tableFields = this.prototype.getTableFields();
		for (int i = 0; i < tableFields.size(); i++) {
			XtendTableField tf = (XtendTableField)tableFields.elementAt(i);
			if (tf.getDisplayName().trim().equals(nameField)) {
				nameIndex = i;
				break;
			}
		}
		for (int i = 0; i < tableFields.size(); i++) {
			XtendTableField tf = (XtendTableField)tableFields.elementAt(i);
			if (tf.getDisplayName().trim().equals(shortCodeField)) {
				shortCodeIndex = i;
				break;
			}
		}
		if (filterIndex != null) {
			((ItemDataComparator)filterIndex.getComparator()).setPrototype(new PerstItemData(bean.getTableFields().size(), getStorage()));
		}
	}
	public void setShortCodeField(String field) {
		this.shortCodeField = field;
	}
	public void setSortByShortCode(boolean sort) {
		this.sortByShortCode = sort;
	}
	public void setUpdaterList(List updater) {
		this.updater = updater;
	}
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(lovName);
		sb.append(", ");
		sb.append(version);
		sb.append(", ");
		sb.append(loaded);
		sb.append(", ");
		sb.append(activeNameIndex+ " "+activeNameIndex.size());
		sb.append(", ");
		sb.append(activeShortCodeIndex+ " "+activeShortCodeIndex.size());
		sb.append(", ");
		return sb.toString();
	}
	/**
	 * The first pass checks the text without changing anything: lines starting with "v" or the
	 * command keyword are skipped, and any other line that starts with neither marker throws,
	 * including a blank one. The second pass applies the changes. For example, "v5\n+12:Bolt\n-7"
	 * sets version "5", adds or edits row 12 and disables row 7. If there is no "v" line, version
	 * becomes null. A failure is rethrown with the current line and the whole update text. The
	 * save in finally still runs and notifies listeners a second time.
	 */
	public String update(String updateData, TaskMonitor m) {
		System.out.println(activeNameIndex.size());
		System.out.println(activeShortCodeIndex.size());
		String currentLine = null;
		String addMarker = getAddMarker()+"";
		String deleteMarker = getDeleteMarker()+"";
		String reply;
		try {
			String[] lines = updateData.split("\n");
			String newVersion = null;
			for (int i = 0; i < lines.length; i++) {
				currentLine = lines[i].trim();
				if (currentLine.startsWith("v") || (getCommandKeyword() != null && currentLine.startsWith(getCommandKeyword()))) {
					// Do nothing
				} else if (currentLine.startsWith(addMarker)) {
					processAddProducts(currentLine.substring(1), true);
				} else if (currentLine.startsWith(deleteMarker)) {
					processDeleteProducts(currentLine.substring(1), true);
				} else {
					throw new RuntimeException("Unrecognized command: "+currentLine);
				}
			}
			for (int i = 0; i < lines.length; i++) {
				currentLine = lines[i];
				if (currentLine.startsWith("v")) {
					newVersion = currentLine.substring(1);
				} else if (currentLine.startsWith(addMarker)) {
					processAddProducts(currentLine.substring(1), false);
				} else if (currentLine.startsWith(deleteMarker)) {
					processDeleteProducts(currentLine.substring(1), false);
				}
			}
			version = newVersion;
			fireStoreChanged(getLovName(), addedProducts, editedProducts, deletedProducts);
			System.out.println(addedProducts);
			System.out.println(editedProducts);
			System.out.println(deletedProducts);
			reply = "Entries added: "+addedProducts.size()+
					", Entries edited: "+editedProducts.size()/2+
					", Entries disabled: "+deletedProducts.size();
			addedProducts.removeAllElements();
			editedProducts.removeAllElements();
			deletedProducts.removeAllElements();
		} catch (RuntimeException e) {
			throw new RuntimeException(e.getMessage()+"\n\nUpdate Data:\n"+currentLine+"\n\n"+updateData);
		} finally {
			save();
			System.out.println(activeNameIndex.size());
			System.out.println(activeShortCodeIndex.size());
		}
		return reply;
	}
	/**
	 * Counts every row in the name index, disabled ones included.
	 */
	public int size() {
		return activeNameIndex.size();
	}
	/**
	 * Returns a new index of the enabled rows matching the query, keyed by upper-cased names, as
	 * NameFilter and StorePageHandler expect.
	 */
	public Index getSearchIndex(String queryCriteria) {
		PerstItemData qbe = createSearchExample(queryCriteria, true);
		Index tempIndex = getStorage().createRandomAccessIndex(String.class, true);
		Iterator rows = filterIndex.iterator(qbe);
		while (rows.hasNext()) {
			PerstItemData entry = (PerstItemData)rows.next();
			tempIndex.put(entry.getFieldAt(nameIndex).toUpperCase(), entry);
		}
		return tempIndex;
	}
	public String getNameField() {
		return nameField;
	}
}

/*
 * Backs the XML-driven data model with Perst objects held by PerstProvider. Most create hooks
 * first look up the element's name in the root index and reuse the stored object, building a new
 * one from the XML attributes only when nothing is stored. Beans, configurable lists and reports
 * that are already stored keep their saved settings. LOV stores are reinitialised from the XML
 * either way. Plain lists are always built fresh. loadDataModel opens the database, parses, loads
 * LOVs and then marks the load complete, and shutdown commits and closes the database.
 */
package welrenix.framework.xtend.data.perst;

import welrenix.framework.android.ui.TaskMonitor;
import welrenix.framework.xtend.data.XmlDrivenDataModel;
import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.bean.XtendBean;
import welrenix.framework.xtend.data.beanlist.BeanList;
import welrenix.framework.xtend.data.lov.XtendLOVStore;
import welrenix.framework.xtend.report.XtendSaveReport;
import welrenix.framework.xtend.report.XtendSendReport;
import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;

import java.util.Vector;

import org.garret.perst.Storage;
import org.xmlpull.v1.XmlPullParser;

public abstract class PerstXmlDrivenDataModel extends XmlDrivenDataModel {

	@Override
	public void addBean(String name, XtendBean b) {
		super.addBean(name, b);
		// Only objects without storage identity, i.e. newly created beans, are saved; a bean
		// loaded from the database is not written again here.
		if (!b.isPersistent()) {
			PerstProvider.getInstance().savePerstObject(name, b);
		}
	}

	@Override
	public void addUpdatableLOV(String name, XtendLOVStore m) {
		// The map is keyed by the given name, while the list is matched by lovName. A reloaded
		// store therefore takes its old slot instead of being appended: for [A, B], adding a new B
		// gives [A, B'].
		updatableLOVMap.put(name, m);
		m.addStoreUpdateListener(this);
		m.setDataModel(this);
		boolean found = false;
		for (int i = 0; i < this.updatableLOVList.size(); i++) {
			final XtendLOVStore t = (XtendLOVStore)this.updatableLOVList.elementAt(i);
			if (t.getLovName().equals(m.getLovName())) {
				this.updatableLOVList.setElementAt(m, i);
				found = true;
				break;
			}
		}
		if (!found) {
			this.updatableLOVList.addElement(m);
		}
	}
	
	@Override
	public void storeChanged(final String lovName,final Vector added,final Vector edited,final Vector deleted) {
		// All three vectors null signals a full update. The registered store's configuration is
		// copied onto the object stored under lovName, which must exist, and that stored object is
		// then re-registered in place of the in-memory one.
		if (added == null && edited == null && deleted == null) {
			// Full update
			System.out.println("Updating: " + lovName);
			final PerstLOVStore store = (PerstLOVStore)getUpdatableLOV(lovName);
			final PerstLOVStore lov = (PerstLOVStore)PerstProvider.getInstance().getPerstObject(lovName);
			lov.setAppKeyword(store.getAppKeyword());
			lov.setDelimiter(store.getDelimiter());
			lov.setLovIcon(store.getLovIcon());
			lov.setCommandKeyword(store.getCommandKeyword());
			lov.setCommandParams(store.getCommandParams());
			lov.setUpdaterList(store.getUpdaterList());
			lov.setAddMarker(store.getAddMarker());
			lov.setDeleteMarker(store.getDeleteMarker());
			lov.setFileName(store.getFileName());
			lov.setLovName(store.getLovName());
			lov.setPrototype(store.getPrototype());
			addUpdatableLOV(lovName, lov);
		} else {
			super.storeChanged(lovName, added, edited, deleted);
		}
	}
		
	@Override
	protected XtendLOVStore createStore(XmlPullParser parser) {
		int pageSize = Integer.parseInt(getAttribute(parser, "pageSize", "25"));
		final String name = getAttribute(parser, "name");
		// Default file name replaces spaces with underscores, e.g. "Product list" becomes
		// "Product_list.txt".
		final String dataFile = getAttribute(parser, "file", name.replace(' ', '_') + ".txt");
		// Sorting by short code happens only when orderBy is exactly "shortCode"; the default is
		// "name".
		final boolean sortByShortCode = getAttribute(parser, "orderBy", "name").equals("shortCode");
		// Name, file and sort order are set only on a new store, but initializeStore runs on both
		// new and stored ones.
		PerstLOVStore lov = (PerstLOVStore)PerstProvider.getInstance().getPerstObject(name);
		if (lov == null) {
			final Storage db = PerstProvider.getInstance().getStorage();
			lov = new PerstLOVStore(db);
			lov.setLovName(name);
			lov.setFileName(dataFile);
			lov.setSortByShortCode(sortByShortCode);
		}
		initializeStore(parser, lov);
		return lov;
	}
	
	@Override
	protected XtendBean createBean(XmlPullParser parser) {
		String name = null;
		boolean newInstance = true;
		// The name attribute is optional; if reading it throws, name stays null and an unnamed
		// bean is built.
		try {
			name = getAttribute(parser, "name");
		}
		catch (Exception e) {
		}
		System.out.println("Stack size: " + objectStack.size() + " " + name);
		GenericBean b;
		if (name == null) {
			// We have an ever new generic bean
			b = new GenericBean();
		}
		else {
			// Only a named bean at the top of the parse, with an empty object stack, is looked up
			// in the database; nested named beans are always new.
			if (objectStack.size() == 0) {
				// Top level object; we need to look it up in our DB
				b = (GenericBean)PerstProvider.getInstance().getPerstObject(name);
				if (b == null) {
					b = new GenericBean();
				}
				else {
					System.out.println("Loaded " + name);
					newInstance = false;					
				}
			}
			else {
				// Create a fresh instance
				b = new GenericBean();
			}
		}
		// Attributes are applied only to new beans; a loaded bean keeps its stored icon,
		// validation and header settings.
		if (newInstance) {
			System.out.println("Initing new instance");
			// Bean names are set for top-level beans and for beans directly inside a report info.
			if (objectStack.size() == 0 || (objectStack.peek() instanceof XtendReportInfo)) {
				// Since the tag container names have the same name as the
				// objects it's nice to set the bean name to the container name
				b.setName(getAttribute(parser, "name"));
				b.setBeanName(b.getName());
			}
			b.setBeanIcon(getAttribute(parser, "icon", "optionsIcon"));
			b.setConfigurable(getAttribute(parser, "configurable", "true").equals("true"));
			b.setPasswordProtectField(getAttribute(parser, "protectField", null));
			b.setValidation(getAttribute(parser, "validation", ""));
			b.setHeaderField(getAttribute(parser, "fieldColumn", null));
			b.setHeaderValue(getAttribute(parser, "valueColumn", null));
		}
		return b;
	}
	
	@Override
	protected BeanList createConfigurableList(XmlPullParser parser) {
		final String name = getAttribute(parser, "name");
		// Page size and the other attributes apply only when no list is stored under this name;
		// configurable is always forced to true for a new list.
		PerstXtendBeanList2 list = (PerstXtendBeanList2)PerstProvider.getInstance().getPerstObject(name);
		if (list == null) {
			final int pageSize = Integer.parseInt(getAttribute(parser, "pageSize", "25"));
			final Storage db = PerstProvider.getInstance().getStorage();
			list = new PerstXtendBeanList2(db);
			list.setEntriesPerPage(pageSize);
			list.setName(getAttribute(parser, "name"));
			list.setValidation(getAttribute(parser, "validation", ""));
			list.setPrepopulateStore(getAttribute(parser, "prepopulateStore", null));
			list.setPrepopulateLov(getAttribute(parser, "prepopulateLov", null));
			list.setAllowAddDelete(getAttribute(parser, "allowAddDelete", "true").equals("true"));
			list.setEditable(getAttribute(parser, "editable", "true").equals("true"));
			list.setConfigurable(true);
			list.setBeanName(getAttribute(parser, "name"));
			list.setRowViewId(getAttribute(parser, "rowViewId", null));
		}
		return list;
	}
	
	@Override
	protected void processField(XmlPullParser parser, GenericBean bean) {
		// Field elements are processed only for beans not yet persistent, so a loaded bean's
		// stored fields are left as they are.
		if (!bean.isPersistent()) {
			super.processField(parser, bean);
		}
	}	
	
	@Override
	protected BeanList createList(XmlPullParser parser) {
		// Unlike createConfigurableList, no database lookup happens and the list is not saved
		// here.
		final int pageSize = Integer.parseInt(getAttribute(parser, "pageSize", "25"));
		final Storage db = PerstProvider.getInstance().getStorage();
		final PerstXtendBeanList2 list = new PerstXtendBeanList2(db);
		list.setEntriesPerPage(pageSize);
		list.setName(getAttribute(parser, "name"));
		list.setValidation(getAttribute(parser, "validation", ""));
		list.setRowViewId(getAttribute(parser, "rowViewId", null));
		list.setPrepopulateStore(getAttribute(parser, "prepopulateStore", null));
		list.setPrepopulateLov(getAttribute(parser, "prepopulateLov", null));
		list.setAllowAddDelete(getAttribute(parser, "allowAddDelete", "true").equals("true"));
		list.setEditable(getAttribute(parser, "editable", "true").equals("true"));
		return list;
	}	
	
	@Override
	protected XtendSendReport createSendReport(XmlPullParser parser) {
		final String name = getAttribute(parser, "name");
		XtendSendReport r = (XtendSendReport)PerstProvider.getInstance().getPerstObject(name);
		// A new report is saved under its name at once, so later loads find and reuse it without
		// reinitialising.
		if (r == null) {
			final Storage db = PerstProvider.getInstance().getStorage();
			r = new XtendSendReport(db);
			initializeXtendSendReport(parser, r);
			PerstProvider.getInstance().savePerstObject(name,r);
		}
		return r;
	}
	
	@Override
	protected XtendSaveReport createSaveReport(XmlPullParser parser) {
		final String name = getAttribute(parser, "name");
		XtendSaveReport r = (XtendSaveReport)PerstProvider.getInstance().getPerstObject(name);
		if (r == null) {
			final Storage db = PerstProvider.getInstance().getStorage();
			r = new XtendSaveReport(db);
			initializeXtendSaveReport(parser, r);
			PerstProvider.getInstance().savePerstObject(name,r);
		}
		return r;
	}
	
	@Override
	protected XtendSendReport createQueryReport(XmlPullParser parser) {
		final String name = getAttribute(parser, "name");
		// Query reports are never created here; the result is null when nothing is stored under
		// the name.
		XtendSendReport r = (XtendSendReport)PerstProvider.getInstance().getPerstObject(name);
		return r;
	}	
	
	public void loadDataModel(org.xmlpull.v1.XmlPullParser xpp, TaskMonitor m) {
		try {
			m.nextTask("Initializing DB...", null);
			PerstProvider.getInstance().init();
			m.nextTask("DB inited...", null);
		}
		catch (Throwable e) {
			e.printStackTrace();
			m.nextTask("DB Error", null);
		}
		try {
			setParser(xpp);
			loadDataModel(m);
			m.nextTask("Loading LOVs", null);
			loadLOVs("lov.txt");
			// FULLY_LOADED is set to 1 only after both parsing and LOV loading succeed; any
			// Throwable skips it and its message goes to the monitor.
			PerstProvider.getInstance().saveCounter("FULLY_LOADED",1);
		}
		catch (Throwable t) {
			t.printStackTrace();
			m.nextTask(t.getMessage(), null);
		}
	}
	
	@Override
	public void shutdown() {
		System.out.println("Shutting down DB");
		// close commits pending changes before closing the storage.
		PerstProvider.getInstance().close();
	}
	
}

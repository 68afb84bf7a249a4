/*
 * Wraps a Perst persistent list of report infos and passes each list operation straight to it, so
 * the contents are stored in the database that created the list. Index-based calls follow
 * java.util.List rules; for example, a bad location gives IndexOutOfBoundsException.
 */
package welrenix.framework.xtend.report;

import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;

import java.util.Collection;
import java.util.Iterator;

import org.garret.perst.IPersistentList;
import org.garret.perst.Persistent;
import org.garret.perst.Storage;

public class ReportList extends Persistent
{
	private IPersistentList<XtendReportInfo> reportList;

	/**
	 * Leaves reportList unset, because only the Storage constructor creates the backing list. A
	 * list method called while the field is null throws NullPointerException.
	 */
	public ReportList()
	{
		super();
	}

	public ReportList(Storage db)
	{
		super(db);
		// The backing list is created from the same storage as this object, so both are saved to
		// one database.
		this.reportList = db.createList();
	}

	public void add(int location, XtendReportInfo object)
	{
		// Shifts the element at location, and every element after it, one place to the right.
		this.reportList.add(location, object);
	}


	public boolean add(XtendReportInfo object)
	{
		return this.reportList.add(object);
	}

	public boolean addAll(Collection<? extends XtendReportInfo> collection)
	{
		return this.reportList.addAll(collection);
	}


	public boolean addAll(int location,
			Collection<? extends XtendReportInfo> collection)
	{
		return this.reportList.addAll(location, collection);
	}

	public void clear()
	{
		this.reportList.clear();

	}

	public boolean contains(Object object)
	{
		return this.reportList.contains(object);
	}

	public boolean containsAll(Collection<?> collection)
	{
		return this.reportList.containsAll(collection);
	}

	public XtendReportInfo get(int location)
	{
		return this.reportList.get(location);
	}

	public int indexOf(Object object)
	{
		return this.reportList.indexOf(object);
	}

	public boolean isEmpty()
	{
		return this.reportList.isEmpty();
	}


	public Iterator<XtendReportInfo> iterator()
	{
		return this.reportList.iterator();
	}


	public int lastIndexOf(Object object)
	{
		return this.reportList.lastIndexOf(object);
	}


	public XtendReportInfo remove(int location)
	{
		return this.reportList.remove(location);
	}


	/**
	 * Removes only the first element the backing list finds equal to object, and returns false
	 * when there is none.
	 */
	public boolean remove(Object object)
	{
		return this.reportList.remove(object);
	}

	public boolean removeAll(Collection<?> collection)
	{
		return this.reportList.removeAll(collection);
	}

	public boolean retainAll(Collection<?> collection)
	{
		return this.reportList.retainAll(collection);
	}

	public XtendReportInfo set(int location, XtendReportInfo object)
	{
		return this.reportList.set(location, object);
	}

	public int size()
	{
		return this.reportList.size();
	}


}

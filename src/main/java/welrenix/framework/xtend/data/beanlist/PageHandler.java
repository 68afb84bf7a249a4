/*
 * Declares paged navigation: page and entry counts, a current-page cursor moved by next and
 * previous calls, and mapping of filtered indices to entry indices.
 */
package welrenix.framework.xtend.data.beanlist;

import java.util.Vector;

public interface PageHandler 
{
	public void resetPaging();
	public int getNumPages();
	public int getEntriesPerPage();
	public int getCurrentPage();
	public int getTotalEntries();
	public int getEntryIndexFor(final int filteredIndex);
	public Vector getPage(final int pageNumber);
	public Vector getNextPage();
	public Vector getPreviousPage();
}

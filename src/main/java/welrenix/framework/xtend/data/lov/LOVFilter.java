/*
 * Declares a cancelable filter run on a filter string that reports to a single LOVFilterListener.
 */
package welrenix.framework.xtend.data.lov;

public interface LOVFilter 
{
	public void checkFilter(final String filter, boolean caseSensitive);
	public void cancelFilter();
	public void setFilterListener(LOVFilterListener listener);
}

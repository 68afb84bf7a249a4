/*
 * Declares callbacks for a filter run: status text, completion with the matched words,
 * cancellation, or failure with its Throwable.
 */
package welrenix.framework.xtend.data.lov;

import java.util.Vector;

public interface LOVFilterListener 
{
	public void filterUpdateStatus(final String status);
	public void filterComplete(Vector filterWords);
	public void filterCanceled();
	public void filterFailed(Throwable t);
}

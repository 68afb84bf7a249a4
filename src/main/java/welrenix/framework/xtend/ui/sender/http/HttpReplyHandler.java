/*
 * Takes raw server reply bytes and is configured with a Context and a bulk-mode flag.
 */
package welrenix.framework.xtend.ui.sender.http;

import android.content.Context;

public interface HttpReplyHandler
{
	
	void processServerResponse(byte[] reply);
	
	void setContext(Context context);
	
	void setBulkMode(boolean bulkMode);

}

package welrenix.framework.xtend.data;

/**
 * Performs post-processing on editable data.
**/
public interface DataPostprocessor {

	/**
	 * Perform post-processing on data.
	 * @param data The data to post-process.
	**/
	void postProcess(Editable data);

}

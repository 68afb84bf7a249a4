package xtend.noah;

import welrenix.framework.android.ui.TaskMonitor;
import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.data.perst.PerstXmlDrivenDataModel;
import welrenix.framework.xtend.report.XtendReport;
import welrenix.framework.xtend.report.XtendSendReport;
import welrenix.framework.xtend.ui.sender.http.DefaultHttpHandler;
import welrenix.framework.xtend.ui.sender.http.HttpSender;

import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

/**
 * This class serves as the main model for the application.
 *
 * 
 */

public class DataModel extends PerstXmlDrivenDataModel 
{
	/**
	 * Delimiter for the HTTP message fields, separate from the "!" item delimiter below.
	 */
	private static final char DELIMITER = ';';

	// The sender and its message handler.
	private HttpSender httpSender;
	private DefaultHttpHandler httpHandler;
	
	/**
	 * Here we override the item delimiter so that we can separate values by using
	 * an exclamation mark '!'.
	 */

	public String getItemDelimiter() {		
		return "!";
	}

	/**
	 * Here we then initialize the HTTP sender. It grabs configuration data from
	 * the administrative options section.
	 */
	
	public void initSenderUpdaters (TaskMonitor monitor) {
		// The admin bean must already be loaded; its URL, Remote ID and Remote Password seed the
		// handler.
		GenericBean adminBean = getAdminConfiguration();
		
		httpSender = new HttpSender();
		httpHandler = new DefaultHttpHandler();		
		// Here the keyword is fixed to "NOAH"; updateCommDependencies later sets it from the admin
		// "Keyword" field.
		httpHandler.setAppKeyword ("NOAH");
		httpHandler.setDelimiter (DELIMITER);
		httpHandler.setDestinationURL (adminBean.getFieldValueAsString("URL"));
		httpHandler.setLogin(adminBean.getFieldValueAsString("Remote ID"));
		httpHandler.setPassword(adminBean.getFieldValueAsString("Remote Password"));

		// One handler both builds outgoing messages and handles replies, so its settings apply to
		// both directions.
		httpSender.setMessageGenerator (httpHandler);
		httpSender.setReplyHandler (httpHandler);

		addSender ("http", httpSender);
	}
	
	public void initManagers (TaskMonitor monitor) {
	}
	
	public void initEditors (TaskMonitor monitor) {
	}
	
	/**
	 * Nothing here yet...
	 */
	
	public void initReportValidators (TaskMonitor monitor) {
	}
	
	/**
	 * Add bean validators that we want.
	 */
	
	public void initBeanValidators (TaskMonitor monitor) {
		// Each validator is registered under a fixed name; anything referring to it must use the
		// same name.
		FormValidator formValidator = new FormValidator();
		addBeanValidator("floodInfoValidator", formValidator);
		
		FormValidator2 formValidator2 =  new FormValidator2();
		addBeanValidator("floodLocationValidator", formValidator2);
		
		FormValidator3 formValidator3 =  new FormValidator3();
		addBeanValidator("floodDetailsValidator", formValidator3);
	}
	
	/**
	 * If the bean has changed, then we have to update the corresponding pieces.
	 * Of particular interest here is the administration options as we then update
	 * the individual entities on-the-fly.
	 */
	
	public void beanChanged (Object object) {
		System.out.println ("BEAN CHANGED");
		GenericBean bean = (GenericBean)object;
		
		updateCommDependencies (bean);
	}
	
	/**
	 * Update the communication-related options since the data model has just been loaded.
	 */
	
	public void loadDataModel (TaskMonitor monitor) 
	{
		// Super must load first so the admin bean exists when read.
		super.loadDataModel (monitor);
		updateCommDependencies (getAdminConfiguration());
	}
	
	/**
	 * Update the dependencies on bean changes.
	 */

	private void updateCommDependencies (GenericBean bean) {
		
		System.out.println ("UPDATE "+bean);

		// Grab the administration bean
		
		if (bean.getBeanName().equals("Admin Options")) {
			System.out.println ("ADMIN BEAN CHANGED");
			
			// Update the HTTP handler settings.
			
			httpHandler.setAppKeyword(bean.getFieldValueAsString("Keyword"));
			httpHandler.setDestinationURL(bean.getFieldValueAsString("URL"));
			httpHandler.setLogin(bean.getFieldValueAsString("Remote ID"));
			httpHandler.setPassword(bean.getFieldValueAsString("Remote Password"));
		}
	}
	
	/**
	 * Return the Administration Options object that holds values for the admin options.
	 */
	
	public GenericBean getAdminConfiguration() {
		return (GenericBean)getBean ("Admin Options");
	}
	
	public void processCustomStartTag(Stack objectStack, XmlPullParser xmlParser) {
		String tag = xmlParser.getName();
		
		if (tag.equals("NoahFloodReport")) {
			// The report is stored under its tag name, so it is created and saved only the first
			// time; later loads reuse the stored one.
			XtendSendReport report = (XtendSendReport)PerstProvider.getInstance().getPerstObject(tag);
			
			if (report == null) {
				report = new NoahFloodReport (PerstProvider.getInstance().getStorage());
				
				initializeXtendSendReport (xmlParser, report);
				
				PerstProvider.getInstance().savePerstObject (tag, report);
			}
			
			// Pushed in both cases so that the matching end tag can pop it.
			objectStack.push (report);
		}		
	}

	public void processCustomEndTag(Stack objectStack, XmlPullParser xmlParser) {
		String tag = xmlParser.getName();
		
		if (tag.equals("NoahFloodReport")) {
			// Assumes the top of the stack is the report pushed by the matching start tag.
			XtendReport report = (XtendReport)objectStack.pop();
			reports.addElement (report);
		}		
	}	
}

/*
 * Send-report type whose view screen is GenericViewWizard2; both constructors pass straight to the
 * framework base.
 */
package xtend.noah;

import welrenix.framework.xtend.report.XtendSendReport;

import org.garret.perst.Storage;

public class NoahFloodReport extends XtendSendReport {

    public NoahFloodReport() {
        super();
    }

    public NoahFloodReport(Storage db) {
        super(db);
    }
    
    public Class getViewWizard() {
    	return GenericViewWizard2.class;
    }

}

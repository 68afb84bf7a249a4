/*
 * Builds a data model from an XML description read through an injected pull parser. init advances
 * the task monitor, parses the whole document, and only then calls the inherited init. Start tags
 * create beans, lists, media lists, pictures, stores, reports and report infos and push them on
 * objectStack. The matching end tags pop them and either attach them to the element now on top or
 * file them into the beans, lovs, queries or reports vectors. The initX methods register those
 * vectors' entries by name. setParser must be called before init, and the protected create and
 * processCustom methods are the points an extending class can override.
 */
package welrenix.framework.xtend.data;

import welrenix.framework.android.ui.TaskMonitor;
import welrenix.framework.xtend.data.bean.BeanChangedListener;
import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.bean.XtendBean;
import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.beanlist.BeanList;
import welrenix.framework.xtend.data.lov.XtendLOVStore;
import welrenix.framework.xtend.data.media.XtendMediaList;
import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.data.xstring.XtendString;
import welrenix.framework.xtend.report.XtendReport;
import welrenix.framework.xtend.report.XtendSaveReport;
import welrenix.framework.xtend.report.XtendSendReport;
import welrenix.framework.xtend.report.reportinfo.GenericReportInfo;
import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;

import java.util.ArrayList;
import java.util.Stack;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public abstract class XmlDrivenDataModel extends XtendDataModel implements BeanChangedListener
{
    /**
     * Source of XML events; set through setParser and advanced by parse until END_DOCUMENT.
     */
    private XmlPullParser parser;

    /**
     * Top-level beans and lists, collected at their end tags in document order and registered by
     * initBeans.
     */
    protected Vector beans = new Vector(1, 1);
    /**
     * Stores collected at every Store end tag, whatever element encloses them.
     */
    protected Vector lovs = new Vector(1, 1);
    /**
     * Objects closed by a SendQuery end tag; initQueries casts each to XtendSendReport.
     */
    protected Vector queries = new Vector(1, 1);
    /**
     * Objects closed by SendReport and SaveReport end tags, read back by initReports.
     */
    protected Vector reports = new Vector(1, 1);
    /**
     * Elements whose start tag has been seen but not yet their end tag; the top is the parent of
     * the next tag. Start and end handlers must push and pop in matching pairs, or later casts hit
     * the wrong object.
     */
    protected Stack objectStack = new Stack();
    /**
     * Distinct parameters strings of store-editor fields seen since the last ReportInfo or Result
     * start tag; consumed when a ReportInfo end tag closes.
     */
    private Vector currentLOVDependencies = new Vector();

    /**
     * Sets this model as each bean's change listener before registering the bean under its bean
     * name, so this model receives its BeanChangedListener callbacks.
     */
    public void initBeans(TaskMonitor m)
    {
        XtendBean b;
        for (int i = 0; i < beans.size(); i++)
        {
            b = (XtendBean) beans.elementAt(i);
            System.out.println("Adding: " + b.getBeanName());
            System.out.println(b);
            b.setBeanListener(this);
            addBean(b.getBeanName(), b);
        }
    }

    /**
     * Registers each parsed store as an updatable LOV under its LOV name, in document order.
     */
    public void initLOVs(TaskMonitor m)
    {
        XtendLOVStore lov;
        for (int i = 0; i < lovs.size(); i++)
        {
            lov = (XtendLOVStore) lovs.elementAt(i);
            System.out.println("Adding: " + lov.getLovName());
            addUpdatableLOV(lov.getLovName(), lov);
        }
    }

    /**
     * Registers each SendQuery object as a query under its report name.
     */
    public void initQueries(TaskMonitor m)
    {
        XtendSendReport r;
        for (int i = 0; i < queries.size(); i++)
        {
            r = (XtendSendReport) queries.elementAt(i);
            System.out.println("Adding: " + r.getReportName());
            addQuery(r.getReportName(), r);
        }
    }

    /**
     * Registers each send or save report under its report name, in document order.
     */
    public void initReports(TaskMonitor m)
    {
        XtendReport r;
        for (int i = 0; i < reports.size(); i++)
        {
            r = (XtendReport) reports.elementAt(i);
            System.out.println("Adding: " + r.getReportName());
            addReport(r.getReportName(), r);
        }
    }

    public void init(TaskMonitor m)
    {
        // Parsing runs first so the beans, lovs, queries and reports vectors are filled before the
        // inherited init is called.
        m.nextTask("Loading", null);
        parse();
        System.gc();
        super.init(m);
    }

    public void setParser(XmlPullParser parser)
    {
        this.parser = parser;
    }

    //********************************//
    //**          Parsing           **//
    //********************************//
    private void parse()
    {
        int eventType;
        // While skip is true, every event is ignored until an end tag whose name equals
        // skipEndTag.
        boolean skip = false;
        String skipEndTag = null;

        try
        {
            while (true)
            {
                // next() also reports text and other events; only start and end tags are acted on
                // below.
                eventType = parser.next();

                if (eventType == XmlPullParser.END_DOCUMENT)
                {
                    return;
                }

                // Skipping ends at the first end tag carrying the saved name; nothing inside a
                // skipped element reaches the handlers or the stack.
                if (skip)
                {
                    switch (eventType)
                    {
                        case XmlPullParser.END_TAG:
                            if (skipEndTag.equals(parser.getName()))
                            {
                                skip = false;
                                skipEndTag = null;
                            }
                            continue;
                        default:
                            continue;
                    }

                }
                else
                {
                    switch (eventType)
                    {
                        case XmlPullParser.START_TAG:
                            // tags with a visibility attribute lacking 'm' are skipped up to their end tag
                            String attribute = getAttribute(parser, "visibility", "");
                            // Example: visibility "m" or "wm" is processed; "w" is skipped with
                            // all its children; an absent or empty attribute is processed.
                            if (!attribute.equals("") && attribute.indexOf('m') < 0)
                            {
                                skip = true;
                                skipEndTag = parser.getName();
                                continue;
                            }
                            processStartTag(parser);
                            continue;

                        case XmlPullParser.END_TAG:
                            processEndTag(parser);
                            continue;
                        default:
                            continue;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including a RuntimeException thrown by a handler, is printed and
            // rethrown as a RuntimeException carrying only the original class name and message, so
            // init stops.
            e.printStackTrace();
            throw new RuntimeException(e.getClass().getName() + " " + e.getMessage());
        }
    }

    protected String getAttribute(XmlPullParser parser, String name, String defaultValue)
    {
        // Scans attributes in order and returns the value of the first one whose name matches
        // exactly and case-sensitively. Passing null as the default lets callers tell an absent
        // attribute from a present one.
        int numAttributes = parser.getAttributeCount();

        String attributeName;
        String attributeValue;
        for (int i = 0; i < numAttributes; i++)
        {
            attributeName = parser.getAttributeName(i);
            attributeValue = parser.getAttributeValue(i);

            if (attributeName.equals(name))
            {
                return attributeValue;
            }
        }
        return defaultValue;
    }

    protected String getAttribute(XmlPullParser parser, String name)
    {
        // Required form: an absent attribute throws a RuntimeException naming it, while an
        // attribute present with an empty value is returned as is.
        String value = getAttribute(parser, name, null);
        if (value == null)
        {
            throw new RuntimeException("Missing attribute: " + name);
        }
        return value;
    }

    private void processStartTag(XmlPullParser parser)
    {
        GenericBean bean;
        XtendReport report;
        XtendReportInfo reportInfo;
        XtendSaveReport saveReport;

        // Tag names are compared case-sensitively; any name not listed below goes to
        // processCustomStartTag.
        String name = parser.getName();
        if (name.equals("Bean"))
        {
            objectStack.push(createBean(parser));
        }
        else
            if (name.equals("List"))
        {
            // An empty stack means the List is top level and gets the configurable variant; inside
            // any element it is a plain list. Both factory methods return null in this class.
            if (objectStack.size() == 0)
            {
                System.out.println("XtendBeanList");
                objectStack.push(createConfigurableList(parser));
            }
            else
            {
                System.out.println("BeanList");
                objectStack.push(createList(parser));
            }

        }
        else
                if (name.equals("MediaList"))
        {
            objectStack.push(createMediaList(parser));

        }
        else
                    if (name.equals("Picture"))
        {
            objectStack.push(createPicture(parser));

        }
        else
                        if (name.equals("Field"))
        {
            // A Field under a bean becomes one of its table fields and pushes nothing. Under a
            // report info it becomes an XtendString, which stays pushed until its end tag. Under
            // anything else it is ignored. An empty stack makes peek throw EmptyStackException,
            // which parse wraps.
            Object previous = objectStack.peek();
            if (previous instanceof GenericBean)
            {
                bean = (GenericBean) previous;
                processField(parser, bean);
            }
            else
                            if (previous instanceof XtendReportInfo)
            {
                objectStack.push(createXtendString(parser));
            }
        }
        else
                                if (name.equals("Store"))
        {
            objectStack.push(createStore(parser));
        }
        else
                                if (name.equals("SendReport"))
        {

            report = createSendReport(parser);
            objectStack.push(report);
        }
        else
                                    if (name.equals("SaveReport"))
        {
            saveReport = createSaveReport(parser);
            objectStack.push(saveReport);
        }
        else
                                        if (name.equals("SendQuery"))
        {

            report = createQueryReport(parser);
            objectStack.push(report);
        }
        else
                                            if (name.equals("ReportInfo"))
        {
            // Clearing here scopes store dependencies to this report info, so fields read before
            // this tag are not carried in.
            reportInfo = createReportInfo(parser);
            objectStack.push(reportInfo);
            currentLOVDependencies.removeAllElements();
        }
        else
                                                if (name.equals("Result"))
        {
            // Result builds the same kind of object as ReportInfo, but its end tag only pops it,
            // so its collected dependencies are never registered.
            reportInfo = createReportInfo(parser);
            objectStack.push(reportInfo);
            currentLOVDependencies.removeAllElements();
        }
        else
                                                    if (name.equals("Delimiters"))
        {
            // An empty or absent attribute leaves that delimiter unchanged; item and data are set
            // independently.
            String itemDelimiter = getAttribute(parser, "item", "");
            if (itemDelimiter.length() > 0)
            {
                setItemDelimiter(itemDelimiter);
            }

            String dataDelimiter = getAttribute(parser, "data", "");
            if (dataDelimiter.length() > 0)
            {
                setDataDelimiter(dataDelimiter);
            }
        }
        else
        {
            processCustomStartTag(objectStack, parser);
        }
    }

    private void checkTagVisibility(XmlPullParser parser)
    {
        String attribute = getAttribute(parser, "visibility", "");
        if (!attribute.equals(""))
        {
            attribute.indexOf('m');
        }
    }

    protected void processField(XmlPullParser parser, GenericBean bean)
    {
        XtendTableField f;
        // name and editor are required and throw when absent; validation defaults to empty.
        String fieldName = getAttribute(parser, "name");
        String editor = getAttribute(parser, "editor");
        String validation = getAttribute(parser, "validation", "");
        int editorType;

        // Editor strings map case-sensitively to GenericBean constants; for example, "beanlov"
        // gives EDITOR_XTEND_BEAN_LIST_LOV. Any other value aborts parsing.
        if (editor.equals("textfield"))
        {
            editorType = GenericBean.EDITOR_TEXTFIELD;
        }
        else if (editor.equals("beanlov"))
        {
            editorType = GenericBean.EDITOR_XTEND_BEAN_LIST_LOV;
        }
        else if (editor.equals("lov"))
        {
            editorType = GenericBean.EDITOR_LOV;
        }
        else if (editor.equals("store"))
        {
            editorType = GenericBean.EDITOR_XTEND_STORE_LOV;
        }
        else if (editor.equals("custom"))
        {
            editorType = GenericBean.EDITOR_XTEND_CUSTOM;
        }
        else if (editor.equals("password"))
        {
            editorType = GenericBean.EDITOR_XTEND_PASSWORD;
        }
        else if (editor.equals("date"))
        {
            editorType = GenericBean.EDITOR_DATE;
        }
        else if (editor.equals("report"))
        {
            editorType = GenericBean.EDITOR_XTEND_REPORT_LIST_LOV;
        }
        else
        {
            throw new RuntimeException("Unknown editor: " + editor);
        }

        // parameters stays null when absent, which the switch below rejects for editors that need
        // it.
        String params = getAttribute(parser, "parameters", null);
        String initialValue = getAttribute(parser, "initialValue", "");

        //if the field type requires it, ensure parameters are not missing
        switch (editorType)
        {
            // Only the bean-list LOV, custom, password, store and report-list editors require
            // parameters; textfield, lov and date may omit them.
            case GenericBean.EDITOR_XTEND_BEAN_LIST_LOV:
            case GenericBean.EDITOR_XTEND_CUSTOM:
            case GenericBean.EDITOR_XTEND_PASSWORD:
            case GenericBean.EDITOR_XTEND_STORE_LOV:
            case GenericBean.EDITOR_XTEND_REPORT_LIST_LOV:
                if (params == null)
                {
                    throw new RuntimeException("Missing parameters for " + editor);
                }
        }

        // Each store parameters string is recorded once, in first-seen order, so the enclosing
        // report info can later depend on that LOV.
        if (editorType == GenericBean.EDITOR_XTEND_STORE_LOV && params != null)
        {
            if (!currentLOVDependencies.contains(params))
            {

                currentLOVDependencies.addElement(params);
            }
        }

        // Selection-style editors show PRESS_TO_SELECT when no initial value was given; a
        // non-empty initialValue is kept.
        if ((editorType == GenericBean.EDITOR_LOV)
                || (editorType == GenericBean.EDITOR_XTEND_STORE_LOV)
                || (editorType == GenericBean.EDITOR_XTEND_BEAN_LIST_LOV)
                || (editorType == GenericBean.EDITOR_XTEND_REPORT_LIST_LOV))
        {
            if (initialValue == null || initialValue.equals(""))
            {
                initialValue = GenericBean.PRESS_TO_SELECT;
            }
        }

        if (editorType == GenericBean.EDITOR_DATE && initialValue != null)
        {
            initialValue.equals("");
        }

        // The display name comes from the name attribute; the finished field is stored in the bean
        // through putField.
        f = new XtendTableField();
        f.setDisplayName(fieldName);
        f.setEditorType(editorType);
        f.setParams(params);
        f.setValue(initialValue);
        f.setValidation(validation);
        bean.putField(f);
    }

    private void processEndTag(XmlPullParser parser)
    {
        BeanList b;
        GenericBean p;
        XtendString textField;
        XtendReport report;
        XtendReportInfo reportInfo;
        Editable editable;
        XtendLOVStore s;

        // Each branch undoes the push made by the matching start tag. Order matters because the
        // endsWith("ReportInfo") test also catches any other tag with that suffix not matched
        // earlier.
        String name = parser.getName();

        if (name.equals("Bean"))
        {
            // After the pop, the new top is the bean's parent. A list or store takes the bean as
            // prototype, a report info adds it as data, and any other parent drops it. With
            // nothing left on the stack, the bean is top level and is kept for initBeans.
            p = (GenericBean) objectStack.pop();
            if (objectStack.size() > 0)
            {
                Object o = objectStack.peek();
                if (o instanceof BeanList)
                {
                    ((BeanList) o).setPrototype(p);
                }
                else
                    if (o instanceof XtendReportInfo)
                {
                    ((XtendReportInfo) o).addData(p);

                }
                else
                        if (o instanceof XtendLOVStore)
                {
                    ((XtendLOVStore) o).setPrototype(p);
                }
            }
            else
            {
                beans.addElement(p);
            }
        }
        else
            if (name.equals("MediaList"))
        {

            // A media list only takes effect inside a report info; anywhere else it is popped and
            // discarded.
            editable = (Editable) objectStack.pop();

            Object previous = objectStack.peek();
            if (previous instanceof XtendReportInfo)
            {

                ((XtendReportInfo) previous).addData(editable);
            }
        }
        else
                if (name.equals("List"))
        {
            // Top-level lists join beans alongside top-level beans; nested lists are added to an
            // enclosing report info or else dropped.
            b = (BeanList) objectStack.pop();
            if (objectStack.size() > 0)
            {
                Object previous = objectStack.peek();
                if (previous instanceof XtendReportInfo)
                {
                    ((XtendReportInfo) previous).addData(b);
                }
            }
            else
            {
                beans.addElement(b);
            }
        }
        else
                    if (name.equals("Store"))
        {
            // Stores are always collected as LOVs, even when nested, and are never attached to
            // their parent.
            s = (XtendLOVStore) objectStack.pop();
            lovs.addElement(s);
        }
        else
                    if (name.equals("SendReport") || name.equals("SaveReport")
                    || name.equals("SendQuery"))
        {
            // Send and save reports go into reports, queries into queries.
            report = (XtendReport) objectStack.pop();
            // The popped object is filed by the tag that closed it, not by its class.
            if (name.equals("SendQuery"))
            {
                queries.addElement(report);
            }
            else
            {
                reports.addElement(report);
            }
        }
        else
                        if (name.endsWith("ReportInfo"))
        {
            // The report info is popped, and the report just beneath it receives it as prototype;
            // a ReportInfo not directly inside a report fails this cast.
            reportInfo = (XtendReportInfo) objectStack.pop();
            report = (XtendReport) objectStack.peek();
            report.setPrototype(reportInfo);

            String currentDependency;
            for (int i = 0; i < currentLOVDependencies.size(); i++)
            {
                currentDependency = (String) currentLOVDependencies.elementAt(i);
                // Only the text before the first ';' is used as the dependency; for example,
                // parameters "A;b" registers "A", and a string without ';' is used whole.
                currentDependency = currentDependency.split(";")[0];

                reportInfo.addUpdatableLOVDependency(currentDependency);
            }
        }
        else
                            if (name.equals("Result"))
        {
            reportInfo = (XtendReportInfo) objectStack.pop();
        }
        else
                                if (name.equals("Field"))
        {
            // Only a Field that pushed an XtendString is popped here; a bean field pushed nothing,
            // and popping it would remove the bean itself.
            Object o = objectStack.peek();
            if (o instanceof XtendString)
            {
                textField = (XtendString) objectStack.pop();
                reportInfo = (XtendReportInfo) objectStack.peek();
                reportInfo.addData(textField);
            }
        }
        else
                                    if (name.equals("Picture"))
        {
            // A picture is popped and added to an enclosing report info; otherwise it is dropped.
            editable = (Editable) objectStack.pop();
            Object o = objectStack.peek();
            if (o instanceof XtendReportInfo)
            {
                reportInfo = (XtendReportInfo) o;
                reportInfo.addData(editable);
            }
        }
        else
                                        if (name.equals("DataModel"))
        {
            // root tag, nothing to finish
        }
        else
        {
            // Unknown end tags go to the hook, which here only prints and leaves the stack
            // untouched.
            processCustomEndTag(objectStack, parser);
        }
    }
    //********************************//
    //**        END Parsing         **//
    //********************************//

    //********************************//
    //**          Creation          **//
    //********************************//

    protected XtendString createXtendString(XmlPullParser parser)
    {
        // Built for a Field inside a report info: name is required, parameters may be null, and
        // the initial value and validation default to empty.
        XtendString message = new XtendString();
        message.setName(getAttribute(parser, "name"));
        message.setParams(getAttribute(parser, "parameters", null));
        message.setValue(getAttribute(parser, "initialValue", ""));
        message.setValidation(getAttribute(parser, "validation", ""));
        return message;
    }

    /**
     * Creates the XtendBean. This includes the attributes: <tt>name, icon,
     * configurable, protectField, validation, fieldColumn, valueColumn
     * </tt> from the <tt>Bean</tt> tag.
     * @param parser the xml tag parser used to parse the xml data for this GenericBean
     */
    protected XtendBean createBean(XmlPullParser parser)
    {
        GenericBean b = new GenericBean();
        // Only top-level beans and beans directly inside a report info read the required name and
        // use it as bean name; beans inside lists or stores act as prototypes and get neither.
        if (objectStack.size() == 0 || objectStack.peek() instanceof XtendReportInfo)
        {
            b.setName(getAttribute(parser, "name"));
            b.setBeanName(b.getName());
        }
        b.setBeanIcon(getAttribute(parser, "icon", "optionsIcon"));
        // Only the exact string "true" enables a flag, so "TRUE" or "yes" give false; an absent
        // configurable attribute means true.
        b.setConfigurable(getAttribute(parser, "configurable", "true").equals("true"));
        b.setPasswordProtectField(getAttribute(parser, "protectField", null));
        b.setValidation(getAttribute(parser, "validation", ""));
        b.setHeaderField(getAttribute(parser, "fieldColumn", null));
        b.setHeaderValue(getAttribute(parser, "valueColumn", null));
        return b;
    }

    /**
     * Hook for nested lists; this class returns null.
     */
    protected BeanList createList(XmlPullParser parser)
    {
        return null;
    }

    protected BeanList createConfigurableList(XmlPullParser parser)
    {
        return null;
    }

    protected Editable createMediaList(XmlPullParser parser)
    {
        XtendMediaList list = new XtendMediaList();
        list.setName(getAttribute(parser, "name"));
        // maxMedia defaults to 0; a non-numeric value throws NumberFormatException, which aborts
        // parsing.
        list.setMaxMedia(Integer.parseInt(getAttribute(parser, "maxMedia", "0")));
        list.setAllowUseHistory(getAttribute(parser, "allowUseHistory", "false").equals("true"));
        list.setAllowUseFile(getAttribute(parser, "allowUseFile", "false").equals("true"));
        list.setValidation(getAttribute(parser, "validation", null));
        list.setInstructions(getAttribute(parser, "instructions", null));
        list.setSendSize(getAttribute(parser, "sendSize", "true").equals("true"));
        return list;
    }

    protected Editable createPicture(XmlPullParser parser)
    {
        return null;
    }

    protected XtendLOVStore createStore(XmlPullParser parser)
    {
        return null;
    }

    /**
     * Copies a Store tag's attributes into lov. appKeyword and name are required, and the name
     * must be set before the file and commandKeyword defaults are derived from it.
     */
    protected void initializeStore(XmlPullParser parser, XtendLOVStore lov)
    {
        String delimiter = getAttribute(parser, "delimiter", ";");
        lov.setAppKeyword(getAttribute(parser, "appKeyword"));
        lov.setDelimiter(delimiter);
        lov.setLovIcon(getAttribute(parser, "icon", "updateIcon"));
        lov.setLovName(getAttribute(parser, "name"));
        // Example: name "Drug List" gives file "Drug_List.txt" and command keyword
        // "UPD_DRUG_LIST".
        lov.setFileName(getAttribute(parser, "file", lov.getLovName().replace(' ', '_') + ".txt"));
        lov.setCommandKeyword(getAttribute(parser, "commandKeyword",
                "UPD_" + lov.getLovName().toUpperCase().replace(' ', '_')));

        lov.setNameField(getAttribute(parser, "nameField", "itemName"));
        lov.setShortCodeField(getAttribute(parser, "shortCodeField", "shortCode"));
        String addMarker = getAttribute(parser, "addMarker", "*");
        // Only the first character of each marker is kept; an empty attribute makes charAt(0)
        // throw StringIndexOutOfBoundsException.
        lov.setAddMarker(addMarker.charAt(0));
        String deleteMarker = getAttribute(parser, "deleteMarker", "-");
        lov.setDeleteMarker(deleteMarker.charAt(0));

        String updaters = getAttribute(parser, "updater", "sms");
        ArrayList list = new ArrayList();
        // The updater list is split on commas without trimming, so "sms, x" yields "sms" and " x";
        // the default is the single entry "sms".
        String[] names = updaters.split(",");
        for (String s : names)
        {
            list.add(s);
        }
        lov.setUpdaterList(list);
    }

    protected XtendSendReport createSendReport(XmlPullParser parser)
    {
        // The report is bound at construction to the storage from the PerstProvider singleton.
        XtendSendReport r = new XtendSendReport(PerstProvider.getInstance().getStorage());
        initializeXtendSendReport(parser, r);
        return r;
    }

    protected XtendSaveReport createSaveReport(XmlPullParser parser)
    {
        XtendSaveReport r = new XtendSaveReport(PerstProvider.getInstance().getStorage());
        initializeXtendSaveReport(parser, r);
        return r;
    }

    protected XtendSendReport createQueryReport(XmlPullParser parser)
    {
        return null;
    }

    /**
     * The name is required and read first because the default template file name is derived from
     * it: "Daily Stock" gives "Daily_Stock_Template.txt".
     */
    protected void initializeXtendSendReport(XmlPullParser parser, XtendSendReport r)
    {
        r.setReportName(getAttribute(parser, "name"));
        r.setSaveDateField(getAttribute(parser, "saveDateField", null));
        r.setReportIcon(getAttribute(parser, "icon", "sendReportIcon"));
        r.setReportKeyword(getAttribute(parser, "keyword", null));
        r.setAllowReedit(getAttribute(parser, "allowReedit", "true").equals("true"));
        r.setAllowTemplates(getAttribute(parser, "allowTemplates", "true").equals("true"));
        r.setAllowSavePending(getAttribute(parser, "allowSavePending", "true").equals("true"));
        r.setAllowSaveTemplate(getAttribute(parser, "allowSaveTemplate", "true").equals("true"));
        r.setTemplateFilename(getAttribute(parser, "templateFile", r.getReportName().replace(' ', '_') + "_Template.txt"));

        // Senders are split like updaters: comma-separated, untrimmed, defaulting to "sms".
        String senders = getAttribute(parser, "sender", "sms");
        ArrayList list = new ArrayList();
        String[] names = senders.split(",");
        for (String s : names)
        {
            list.add(s);
        }
        r.setSenderList(list);
    }

    /**
     * Same setup as the send report, but without keyword or sender list; the template file name
     * comes from the templateFileName attribute.
     */
    protected void initializeXtendSaveReport(XmlPullParser parser, XtendSaveReport r)
    {
        r.setReportName(getAttribute(parser, "name"));
        r.setSaveDateField(getAttribute(parser, "saveDateField", null));
        r.setReportIcon(getAttribute(parser, "icon", "sendReportIcon"));
        r.setAllowReedit(getAttribute(parser, "allowReedit", "true").equals("true"));
        r.setAllowTemplates(getAttribute(parser, "allowTemplates", "true").equals("true"));
        r.setAllowSavePending(getAttribute(parser, "allowSavePending", "true").equals("true"));
        r.setAllowSaveTemplate(getAttribute(parser, "allowSaveTemplate", "true").equals("true"));
        r.setTemplateFilename(getAttribute(parser, "templateFileName", r.getReportName().replace(' ', '_') + "_Template.txt"));
    }

    protected XtendReportInfo createReportInfo(XmlPullParser parser)
    {
        // Both ReportInfo and Result tags get a fresh GenericReportInfo.
        return new GenericReportInfo();
    }

    /**
     * Receives the live stack; anything an override pushes must be popped by the matching
     * processCustomEndTag to keep pushes and pops paired.
     */
    protected void processCustomStartTag(Stack objectStack, XmlPullParser parser)
    {
        System.out.println("UNKNOWN START TAG: " + parser.getName());
    }

    protected void processCustomEndTag(Stack objectStack, XmlPullParser parser)
    {
        System.out.println("UNKNOWN END TAG: " + parser.getName());
    }

}

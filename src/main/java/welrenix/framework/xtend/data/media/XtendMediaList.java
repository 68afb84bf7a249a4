/*
 * Holds an ordered, Perst-persistent list of MediaEntry items together with the settings for
 * collecting them: name, maximum count, file and history use, instructions, size sending and a
 * validation string. Element methods wrap an ArrayList directly. cloneInstance deep-copies the
 * settings and entries, while createPrototype copies only the settings into an empty list. Both
 * build the new list through createInstance in this list's storage and share the same data model.
 */
package welrenix.framework.xtend.data.media;

import welrenix.framework.android.ui.Prototypable;
import welrenix.framework.xtend.data.DataValidator;
import welrenix.framework.xtend.data.Editable;
import welrenix.framework.xtend.data.XtendDataModelIF;
import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;
import welrenix.framework.xtend.ui.android.wizard.report.camera.MediaListWizard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import org.garret.perst.Persistent;
import org.garret.perst.Storage;

public class XtendMediaList extends Persistent implements Editable, Serializable 
{
	private String name;
	private int maxMedia;
	/**
	 * Defaults: file use and sending size start true, while history use starts false and maxMedia
	 * starts at zero.
	 */
	private boolean allowUseFile = true;
	private boolean allowUseHistory;
	private String instructions;
	private boolean sendSize = true;
	private ArrayList<MediaEntry> vector = new ArrayList<MediaEntry>();
	/**
	 * Transient, so Java serialization skips the data model; clones and prototypes reuse this
	 * reference instead of copying it.
	 */
	private transient XtendDataModelIF dataModel;
	private String validation;
	private XtendReportInfo parent;
	
	public XtendMediaList()
	{
	}
	
	public XtendMediaList(Storage db)
	{
		super(db);
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public boolean getAllowUseHistory() {
		return allowUseHistory;
	}

	public void setAllowUseHistory(boolean allowHistory) {
		this.allowUseHistory = allowHistory;
	}

	public boolean getAllowUseFile() {
		return allowUseFile;
	}

	public void setAllowUseFile(boolean allowFromFile) {
		this.allowUseFile = allowFromFile;
	}

	public int getMaxMedia() {
		return maxMedia;
	}

	public void setMaxMedia(int maxMedia) {
		this.maxMedia = maxMedia;
	}
	public void addElement(final MediaEntry obj) 
	{
		vector.add(obj);
	}
	public boolean contains(MediaEntry elem) 
	{
		return vector.contains(elem);
	}
	public MediaEntry elementAt(int index) 
	{
		return vector.get(index);
	}
	public int indexOf(Object elem) {
		return vector.indexOf(elem);
	}
	/**
	 * index may range from 0 to size(), and anything outside throws IndexOutOfBoundsException;
	 * elementAt and setElementAt need 0 to size() - 1.
	 */
	public void insertElementAt(final MediaEntry obj, final int index) {
		vector.add(index,obj);
	}
	public boolean isEmpty() {
		return vector.isEmpty();
	}
	public int lastIndexOf(Object elem) {
		return vector.lastIndexOf(elem);
	}
	public void removeAllElements() {
		vector.clear();
	}
	public boolean removeElement(Object obj) {
		return vector.remove(obj);
	}
	public void removeElementAt(int index) {
		// The int argument selects ArrayList.remove(int), which removes by position. removeElement
		// above instead removes the first entry equal to its argument and reports whether one was
		// found.
		vector.remove(index);
	}
	public void setElementAt(MediaEntry obj, int index) {
		vector.set(index, obj);
	}
	public int size() {
		return vector.size();
	}
	public String toString() {
		return vector.toString();
	}
	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(final String name) {
		this.name = name;
	}
	@Override
	public Class createEditorWizard() {
		return MediaListWizard.class;
	}
	@Override
	public Object cloneInstance() 
	{
		XtendMediaList clone = createInstance();
		// The data model reference is shared, and parent is not copied, so the clone starts with a
		// null parent.
		clone.dataModel = dataModel;
		
		clone.name = name;
		clone.maxMedia = maxMedia;
		clone.allowUseFile = allowUseFile;
		clone.allowUseHistory = allowUseHistory;
		clone.validation = validation;
		clone.instructions = instructions;
		clone.sendSize = sendSize;
		
		// Each entry is copied through MediaEntry.cloneInstance, so changes to the clone's entries
		// do not touch this list's entries.
		clone.vector = new ArrayList<MediaEntry>();
		for (int i=0; i < vector.size(); i++)
		{
			MediaEntry entry = vector.get(i);
			clone.vector.add(entry.cloneInstance());
		}
		return clone;
	}
	@Override
	public void delete() 
	{
		for (int i=0; i < vector.size(); i++)
		{
			try {
				MediaEntry entry = vector.get(i);

			} catch (Exception e) {

			}
		}
	}
	@Override
	public void setDataModel(final XtendDataModelIF m) {
		dataModel = m;
	}
	@Override
	public void updateStoreValues(String storeName, Vector additions,
			Vector edits, Vector deletions) {

	}
	@Override
	public XtendDataModelIF getDataModel() {
		return dataModel;
	}
	public boolean isSendSize() {
		return sendSize;
	}
	public void setSendSize(boolean sendSize) {
		this.sendSize = sendSize;
	}
	@Override
	public String getValidation() 
	{
		return validation;
	}
	@Override
	public void setValidation(String validation) {
		this.validation = validation;		
	}
	@Override
	public void validate() 
	{
		// A null validation string means no checks at all.
		if (validation != null)
		{
			// Rules are split on semicolons and checked in order. For example, "REQUIRED;CUSTOM=x"
			// on an empty list throws at REQUIRED before the custom rule runs. Rules matching
			// neither form are ignored, and matching is case-sensitive.
			String[] rules = validation.split(";");
			for (int i=0; i < rules.length; i++)
			{
				String rule = rules[i];
				if (rule.equals("REQUIRED"))
				{
					if (vector.size() == 0)
					{
						throw new RuntimeException("At least one media item must be present.");
					}
				}
				else
				if (rule.startsWith("CUSTOM="))
				{
					// The whole rule, CUSTOM= prefix included, is handed to DataValidator along
					// with this list.
					DataValidator.processCustomValidation(rule, this);
				}
			}
		}
		
	}
	@Override
	public XtendReportInfo getParent()
	{
		return parent;
	}
	@Override
	public void setParent(final XtendReportInfo parent)
	{
		this.parent = parent;
	}

	@Override
	public void close() {
	}
	@Override
	public Prototypable createPrototype()
	{ 
		// Unlike cloneInstance, no entries are copied, so the prototype starts empty with the same
		// settings and data model.
		XtendMediaList b = createInstance();
		b.dataModel = dataModel;
		
		b.setName(name);
		b.setMaxMedia(maxMedia);
		b.setAllowUseFile(allowUseFile);
		b.setAllowUseHistory(allowUseHistory);
		b.setValidation(validation);
		b.setInstructions(instructions);
		b.setSendSize(sendSize);
		return b;
	}
	/**
	 * Creates a new, empty list in the same storage as this one.
	 * @return the new list
	 */
	public XtendMediaList createInstance() {
		return new XtendMediaList(getStorage());
	}
	@Override
	public String getIntentID()
	{
		// The same fixed identifier is returned for every instance.
		return "welrenix.framework.xtend.ui.android.wizard.editor.MediaListWizard.list";
	}	
	
}

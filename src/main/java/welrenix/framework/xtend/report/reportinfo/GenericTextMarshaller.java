/*
 * Turns a report into one delimited data string, and fills a report back from such strings or from
 * line-based template text. The data string starts with the report id and the version of each
 * updatable LOV dependency. One part per element follows: a string value, a bean's fields, a
 * list's row count followed by one part per row, or a media list's size when the list asks for it.
 * LOV fields are written as list indexes and store LOV fields as short codes, and parsing maps
 * them back. The two delimiters are static, so setDataModel changes them for every instance and
 * for the static parseBean.
 */
package welrenix.framework.xtend.report.reportinfo;

import welrenix.framework.xtend.data.Editable;
import welrenix.framework.xtend.data.XtendDataModelIF;
import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.beanlist.BeanList;
import welrenix.framework.xtend.data.lov.XtendLOVStore;
import welrenix.framework.xtend.data.media.XtendMediaList;
import welrenix.framework.xtend.data.perst.PerstItemData;
import welrenix.framework.xtend.data.xstring.XtendString;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class GenericTextMarshaller implements TextMarshaller {
  /**
   * Separates the top-level parts of a data string; setDataModel replaces it with the data model's
   * delimiter.
   */
  private static String DELIMITER = ";";
  /**
   * Separates the fields within one bean or list row.
   */
  private static String ITEM_DELIMITER = ":";
  private XtendDataModelIF dataModel;

  public XtendDataModelIF getDataModel() {
    return dataModel;
  }

  /**
   * dataModel must be non-null, since its delimiters are read at once.
   */
  public void setDataModel(XtendDataModelIF dataModel) {
    this.dataModel = dataModel;
    DELIMITER = dataModel.getDataDelimiter();
    ITEM_DELIMITER = dataModel.getItemDelimiter();
  }


  /**
   * With delimiters ";" and ":", take a report "R1" with one dependency at version "3", a string
   * "hi" and a bean with fields "a" and empty: the result is "R1;3;hi;a:". Elements of other types
   * add nothing, and every dependency must be defined in the data model.
   */
  public String convertToDataString(XtendReportInfo report) {
    StringBuffer sb = new StringBuffer();
    sb.append(report.getId());
    Vector lovDependencies = report.getUpdatableLOVDependencies();
    if (lovDependencies != null) {
      for (int i = 0; i < lovDependencies.size(); i++) {
        String lovName = (String) lovDependencies.elementAt(i);
        XtendLOVStore store = dataModel.getUpdatableLOV(lovName);
        String version = store.getVersion();
        sb.append(DELIMITER);
        sb.append(version);
      }
    }
    Vector data = report.getData();
    for (int i = 0; i < data.size(); i++) {
      Editable item = (Editable) data.elementAt(i);
      if (item instanceof BeanList) {
        processBeanList((BeanList)item, sb);
      } else if (item instanceof XtendString) {
        processXtendString((XtendString)item, sb);
      } else if (item instanceof GenericBean) {
        processXtendPropertyHolder((GenericBean)item, sb);
      } else if (item instanceof XtendMediaList) {
        processMediaList((XtendMediaList)item, sb);
      }
    }
    String retVal = sb.toString();
    System.out.println("Marshaller DataString == " + retVal);
    return retVal;
  }

  /**
   * Adds the size only when the list asks for it; otherwise nothing is written.
   */
  protected void processMediaList(XtendMediaList list, StringBuffer sb) {
    if (list.isSendSize()) {
      sb.append(DELIMITER);
      sb.append(list.size());
    }
  }

  /**
   * Writes the row count, then one part per row with its fields joined by the item delimiter. Two
   * rows of two plain fields give ";2;x:y;z:w", and an empty list gives ";0". The column count
   * comes from each row, and the field definition for a column comes from the list.
   */
  protected void processBeanList(BeanList list, StringBuffer sb) {
      sb.append(DELIMITER);
      sb.append(list.size());
      Iterator e = list.getForwardIterator();
      while (e.hasNext()) {
        PerstItemData item = (PerstItemData) e.next();
        int fieldListSize = item.size();
          sb.append(DELIMITER);
          for (int i = 0; i < fieldListSize; i++) {
              String value;
              XtendTableField field = list.getTableField(i);
              switch (field.getEditorType()) {
                  case GenericBean.EDITOR_LOV:
                      // A LOV field is written as the value's index in the list named by the first
                      // part of its params, or -1 when the value is not in that list.
                      String lovName = field.getParams().split(";")[0];
                      List lov = dataModel.getLOV(lovName);
                      value = String.valueOf(lov.indexOf(item.getFieldAtColumnIndex(i)));
                      break;
                  case GenericBean.EDITOR_XTEND_STORE_LOV:
                      String storeName = field.getParams().split(";")[0];
                      XtendLOVStore store = dataModel.getUpdatableLOV(storeName);
                      try {
                          // Any failure in the lookup becomes a RuntimeException that does not
                          // carry the original cause.
                          value = store.getShortCodeFor(item.getFieldAtColumnIndex(i));
                      }
                      catch (Exception ex) {
                          throw new RuntimeException("Error getting shortCode");
                      }
                      break;
                  default:
                      // For a prepopulated list, column 0 is written as its short code in the
                      // prepopulate store, and the other columns as plain text with null written
                      // as an empty string.
                      if (list.getPrepopulateStore() != null) {
                          storeName = list.getPrepopulateStore().split(";")[0];
                          store = dataModel.getUpdatableLOV(storeName);
                          if (i == 0)
                              value = store.getShortCodeFor(item.getFieldAtColumnIndex(i));
                          else {
                              value = item.getFieldAtColumnIndex(i);
                              if (value == null)
                                  value = "";
                          }
                      }
                      else {
                      value = item.getFieldAtColumnIndex(i);
                      if (value == null)
                          value = "";
                      }
                      break;
              }
              processField(sb, field, value);

              // No delimiter follows the last field, so a row of n fields has n-1 item delimiters.
              if (i < fieldListSize - 1)
                  sb.append(ITEM_DELIMITER);
          }
      }
  }

  protected void processField(StringBuffer sb, XtendTableField field, String value) {
    if (field.getEditorType() == GenericBean.EDITOR_TEXTFIELD &&
        (field.getParams().indexOf("NUMERIC") > -1 || field.getParams().indexOf("DECIMAL") > -1)) {
      sb.append(value);
    }
    else {
      sb.append(value);
    }
  }

  protected void processXtendString(XtendString string, StringBuffer sb) {
    sb.append(DELIMITER);
    sb.append(string.getValue());
  }

  /**
   * Writes the bean's table fields in order as one part, joined by the item delimiter. LOV and
   * store LOV fields are mapped the same way as in processBeanList, and null values become empty
   * strings.
   */
  protected void processXtendPropertyHolder(GenericBean bean, StringBuffer sb) {
    sb.append(DELIMITER);
    String value;
    Vector fields = bean.getTableFields();
    int fieldListSize = bean.getTableFields().size();
    for (int i = 0; i < fieldListSize; i++) {
      XtendTableField field = (XtendTableField)fields.elementAt(i);
      switch (field.getEditorType()) {
        case GenericBean.EDITOR_LOV:
          String lovName = field.getParams().split(";")[0];
          List lov = dataModel.getLOV(lovName);
          value = String.valueOf(lov.indexOf(field.getValue()));
          break;
        case GenericBean.EDITOR_XTEND_STORE_LOV:
          String storeName = field.getParams().split(";")[0];
          XtendLOVStore store = dataModel.getUpdatableLOV(storeName);
          try {
            value = store.getShortCodeFor(field.getValue());
          }
          catch (Exception ex) {
            throw new RuntimeException("Error getting shortCode for " + store.getLovName());
          }
          break;
        default:
          if (field.getValue() == null)
            value = "";
          else
          value = field.getValue();
          break;
      }
      processField(sb, field, value);
      if (i < fieldListSize -1)
        sb.append(ITEM_DELIMITER);
    }
  }





  /**
   * Splits on the data delimiter and hands the tokens to each element in data order. Each element
   * takes what it needs and returns the next position. Only lists, strings and beans consume
   * tokens. Any exception is printed and swallowed, so a bad string can leave the report partly
   * filled.
   */
  public void parseFromString(XtendReportInfo report, String dataString) {
    try {
      // String.split treats the delimiter as a regular expression; the -1 keeps trailing empty
      // tokens.
      String[] data = dataString.split(DELIMITER, -1);
      Vector dataElements = report.getData();
      int position = 0;
      for (int i = 0; i < dataElements.size(); i++) {
        Editable item = (Editable) dataElements.elementAt(i);
        if (item instanceof BeanList) {
          position = parseList((BeanList)item, data, position);
        } else if (item instanceof XtendString)
          position = parseString((XtendString)item, data, position);
        else if (item instanceof GenericBean)
          position = parseBean((GenericBean)item, data, position);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Takes exactly one token.
   */
  protected int parseString(XtendString string, String[] data, int position) {
    string.setValue(data[position]);
    return ++position;
  }



  /**
   * The token must hold exactly as many parts as the bean has table fields, or a RuntimeException
   * is thrown; values are set in table-field order. Because the method is static, it reads the
   * static item delimiter.
   */
  public static int parseBean(GenericBean bean, String[] data, int position) {
    Vector tableFields = bean.getTableFields();
    int i;
    XtendTableField field;
    int numFields = tableFields.size();
    // The -1 keeps trailing empty strings, so a bean whose last field is empty splits in full.
    String[] beanData = data[position].split(ITEM_DELIMITER, -1);
    if (beanData.length < numFields)
      throw new RuntimeException("Number of fields received is < than expected");
    if (beanData.length > numFields)
      throw new RuntimeException("Number of fields received is > than expected");
    for (i = 0; i < numFields; i++) {
      field = (XtendTableField) tableFields.elementAt(i);
      field.setValue(beanData[i]);
    }
    return ++position;
  }


  protected int parseList(BeanList list, String[] data, int position) {
    int i;
    // The first token is the row count, and each row then consumes one token, so a list of n rows
    // takes n+1 tokens.
    int numRows = Integer.parseInt(data[position++]);
    PerstItemData rowPrototype = (PerstItemData) list.getRowPrototype();
    PerstItemData row;
    int count = 0;
    for (i = 0; i < numRows; i++) {
      // Each row starts as a fresh copy of the list's row prototype and is added once it is
      // filled.
      row = (PerstItemData)rowPrototype.createPrototype();
      position = parseRow(list, row, data, position);
      list.addElement(row);
      count++;
    }
    if (count < numRows)
      throw new RuntimeException("Number of rows received is < than expected");
    if (count > numRows)
      throw new RuntimeException("Number of rows received is > than expected");
    return position;
  }

  /**
   * The field count comes from the row, and the token must match it exactly. LOV columns turn an
   * index back into the list value, store LOV columns turn a short code back into a name, and
   * other columns are stored as written.
   */
  protected int parseRow(BeanList list, PerstItemData row, String[] data, int position) {
    int i;
    XtendTableField field;
    String value;
    int numFields = row.size();
    String[] beanData = data[position].split(ITEM_DELIMITER, -1);
    if (beanData.length < numFields)
      throw new RuntimeException("Number of fields received is < than expected");
    if (beanData.length > numFields)
      throw new RuntimeException("Number of fields received is > than expected");
    for (i = 0; i < numFields; i++) {
      field = list.getTableField(i);
      value = beanData[i];
      switch (field.getEditorType()) {
        case GenericBean.EDITOR_LOV:
          List lov = dataModel.getLOV(field.getParams().split(";")[0]);
          // An index outside the list throws, and parseFromString catches it.
          value = String.valueOf(lov.get(Integer.parseInt(value)));
          break;
        case GenericBean.EDITOR_XTEND_STORE_LOV:
          XtendLOVStore store = dataModel.getUpdatableLOV(field.getParams().split(";")[0]);
          value = store.getNameFor(value);
          break;
      }
      row.setField(i, value);
    }
    return ++position;
  }

  /**
   * Tracks which kind of section the template parser is inside; in NONE, lines are ignored until
   * the next header.
   */
  private static final int PARSE_MODE_NONE = 0;
  private static final int PARSE_MODE_LIST = 1;
  private static final int PARSE_MODE_PROPERTIES = 2;
  private static final int PARSE_MODE_STRING = 3;


  /**
   * Reads template text line by line. A header line "LIST:", "BEAN:" or "STRING:", in any case,
   * followed by an element name opens a section, and "END:" closes it. Inside a LIST each line is
   * one row, inside a BEAN each line is one name and value, and inside a STRING each line replaces
   * the value, so the last one wins. The named element must exist and be of the matching type.
   */
  public void parseFromTemplateString(XtendReportInfo report, String dataString) {
    String[] data = dataString.split("\n");
    int parseMode = PARSE_MODE_NONE;
    GenericBean currentProperties = null;
    XtendString currentString = null;
    BeanList currentList = null;
    boolean immediateSave = false; //optimization so save isn't done until all additions are complete
    for (int i = 0; i < data.length; i++) {
      String currentLine = data[i];
      if (currentLine.toUpperCase().startsWith("LIST:")) {
        parseMode = PARSE_MODE_LIST;
        currentList = (BeanList) report.getDataForName(currentLine.substring(5).trim());
        // Remembers the list's setting and turns saving off while rows are added; END restores the
        // setting and saves once.
        immediateSave = currentList.getImmediateSave();
        currentList.setImmediateSave(false);
      } else if (currentLine.toUpperCase().startsWith("BEAN:")) {
        parseMode = PARSE_MODE_PROPERTIES;
        currentProperties = (GenericBean) report.getDataForName(currentLine.substring(5).trim());
      } else if (currentLine.toUpperCase().startsWith("STRING:")) {
        parseMode = PARSE_MODE_STRING;
        currentString = (XtendString) report.getDataForName(currentLine.substring(7).trim());
      } else if (currentLine.toUpperCase().startsWith("END:")) {
        switch (parseMode) {
          case PARSE_MODE_LIST:
            currentList.setImmediateSave(immediateSave);
            currentList.save();
            break;
        }
        parseMode = PARSE_MODE_NONE;
      } else {
        switch (parseMode) {
          case PARSE_MODE_LIST:
            PerstItemData itemData = (PerstItemData) currentList.getRowPrototype().createPrototype();
            // Without -1, trailing empty fields are dropped, so with ":" as the delimiter "a:b:"
            // sets only fields 0 and 1.
            String[] lineData = currentLine.split(ITEM_DELIMITER);
            for (int j = 0; j < lineData.length; j++) {
              String value = lineData[j];
              itemData.setField(j, value);
            }
            currentList.addElement(itemData);
            break;
          case PARSE_MODE_PROPERTIES:
            // Expects "name:value", the value may be empty. Anything after the second part is
            // ignored, and a line with no delimiter, such as a blank line, is skipped.
            lineData = currentLine.split(ITEM_DELIMITER, -1);
            if (lineData.length < 2)
              break;
            String name = lineData[0];
            String value = lineData[1];
            currentProperties.setField(name, value);

            break;
          case PARSE_MODE_STRING:
            currentString.setValue(currentLine);
            break;
        }
      }
    }
  }


}

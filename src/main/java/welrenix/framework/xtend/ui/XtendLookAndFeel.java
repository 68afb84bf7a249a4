package welrenix.framework.xtend.ui;

import welrenix.framework.android.util.FileReader;

/**
 * Represents the look and feel for an Xtend application.
 * 
 */
public class XtendLookAndFeel {

  /**
   * Skin style "Icon Left"; the icon appears to the left of text in all button or title bar 
   * instances.
   */
  public static final int LF_ICON_STYLE_LEFT = 0;
  
  /**
   * Skin style "Icon Top"; the icon appears to the top of text in all button or title bar
   * instances.
   */
  public static final int LF_ICON_STYLE_TOP = 1;
  
  /**
   * Skin style "bar"; the background drawn extends across the full width of a button.
   */
  public static final int LF_BG_STYLE_BAR = 1;
  
  /**
   * Skin style "block"; the background drawn  extends only for the size of the text, with 
   * transparency to the underlying background colour outside the bounds of the text.
   */
  public static final int LF_BG_STYLE_BLOCK = 0;

  /**
   * The background colour applied to the screen.
   */
  private int bgColor = 0x000000;
  
  /**
   * The text color applied to the screen.
   */
  private int textColor = 0xFFFFFF;

  /**
   * The text shadow color applied to the screen.
   */
  private int textShadowColor = 0x000000;

  /**
   * Whether shadows are used in labels and buttons and text areas.
   */
  private boolean enableShadow = true;

  /**
   * The title bar color.
   */
  private int titleColor = 0xFFFF00;
  
  /**
   * The title bar shadow color.
   */
  private int titleShadowColor = 0x000000;

  /**
   * The colour used as the background in title bars that do not occupy the whole width
   * of the interface (i.e. little banners in front of the screen background such as those 
   * for the white-on-blue style.
   */
  private int titleBgColor = 0x000000;
  
  /**
   * The colour of the border around tables.
   */
  private int tableBorderColor = 0x000000;
  
  /**
   * The table header's background color.
   */
  private int tableHeaderBackgroundColor = 0x555555;
  
  /**
   * The table headers text color.
   */
  private int tableHeaderTextColor = 0xFFFFFF;

  /**
   * The color of table backgrounds. 
   */
  private int tableBackgroundColor = 0xFFFFFFFF;

  /**
   * The color of text in tables.
   */
  private int tableTextColor = 0x000000;
  
  /**
   * The colour of text used in tables when selected.
   */
  private int tableSelectedColor = 0xFF0000;

  /**
   * The background color for the input control in the table.
   */
  private int tableEditorBackgroundColor = 0xFFFFFFFF;

  /**
   * The text color of the input control in the table.
   */
  private int tableEditorTextColor = 0xFF0000;

  /**
   * The color of the text box in the text field.
   */
  private int textFieldBoxBackgroundColor = 0xFFFFFF;

  /**
   * The color of the text in the edit box for text fields.
   */
  private int textFieldEditorTextColor = 0x000000;
  
  /**
   * The color of the border around scroll bars (and across from the divider bar in split panes,
   * although the divider in split panes is the button color).
   */
  private int scrollBarBorderColor = tableBorderColor;
  
  /**
   * The color used for highlighting mandatory text fields.
   */
  private int highlightColor = 0xFF0000;
  
  /**
   * The icon style.
   */
  private int iconStyle = LF_ICON_STYLE_LEFT;
  
  /**
   * The background style.
   */
  private int bgStyle = LF_BG_STYLE_BLOCK;
  
  /**
   * 2nd background color
   */
  private int bgColor2 = 0xFFFFFFFF;
  
  /**
   * 2nd title bar color.
   */
  private int titleColor2 = 0xFFFFFFFF;
  
  /**
   * All fields keep their initial values until loadSettings or a setter changes them; a skin file
   * only overrides the keys it contains.
   */
  public XtendLookAndFeel() {
    
  }
  
  /**
   * Returns whether shadows are used in labels and buttons and text areas.
   *
   * @return whether shadows are used in labels and buttons and text areas
   */
  public boolean getEnableShadow() {
    return enableShadow;
  }

  /**
   * Set whether shadows are used in labels and buttons and text areas.
   *
   * @param enableShadow whether shadows are used
   */
  public void setEnableShadow(boolean enableShadow) {
    this.enableShadow = enableShadow;
  }
  
  /**
   * Returns the background color applied to all labels and buttons.
   * 
   * @return the background color applied to all labels and buttons 
   */
  public int getBgColor() {
    return bgColor;
  }

  /**
   * Set the background color applied to all labels and buttons.
   * 
   * @param bgColor the background color applied to all labels and buttons.
   */
  public void setBgColor(int bgColor) {
    this.bgColor = bgColor;
  }

  public int getTitleBgColor() {
    return titleBgColor;
  }
  
  public void setTitleBgColor(int titleBgColor) {
    this.titleBgColor = titleBgColor;
  }
  
  /**
   * Returns the text color for labels and buttons.
   * 
   * @return the text color for labels and buttons
   */
  public int getTextColor() {
    return textColor;
  }

  /**
   * Set the text color for labels and buttons.
   * 
   * @param textColor the text color for labels and buttons.
   */
  public void setTextColor(int textColor) {
    this.textColor = textColor;
  }

  /**
   * Returns the text shadow color for labels and buttons.
   * 
   * @return the text shadow color for labels and buttons
   */
  public int getTextShadowColor() {
    return textShadowColor;
  }

  /**
   * Set the text shadow color for labels and buttons.
   * 
   * @param textShadowColor the text shadow color for labels and buttons.
   */
  public void setTextShadowColor(int textShadowColor) {
    this.textShadowColor = textShadowColor;
  }

  /**
   * Returns the color for the title bar.
   * 
   * @return the color for the title bar
   */
  public int getTitleColor() {
    return titleColor;
  }

  /**
   * Set the text color for the title bar.
   * 
   * @param titleColor the text color for the title bar
   */
  public void setTitleColor(int titleColor) {
    this.titleColor = titleColor;
  }

  /**
   * Returns the shadow color for the title bar.
   * 
   * @return the shadow color for the title bar
   */
  public int getTitleShadowColor() {
    return titleShadowColor;
  }

  /**
   * Set the text shadow color for the title bar.
   * 
   * @param titleShadowColor the text shadow color for the title bar
   */
  public void setTitleShadowColor(int titleShadowColor) {
    this.titleShadowColor = titleShadowColor;
  }
  
  /**
   * Returns the color of the border around tables.
   * @return the color of the border around tables
   */
  public int getTableBorderColor() {
    return tableBorderColor;
  }

  /**
   * Set the color of the border around tables.
   * @param tableBorderColor the color of the border around tables
   */
  public void setTableBorderColor(int tableBorderColor) {
    // Changes only the table border. The scroll bar border took the table border's initial value
    // when the object was built and does not follow later changes.
    this.tableBorderColor = tableBorderColor;
  }

  /**
   * Returns the table header's background color.
   * 
   * @return the table header's background color
   */
  public int getTableHeaderBackgroundColor() {
    return tableHeaderBackgroundColor;
  }

  /**
   * Set the table header's background color.
   * 
   * @param tableHeaderBackgroundColor the table header's background color
   */
  public void setTableHeaderBackgroundColor(int tableHeaderBackgroundColor) {
    this.tableHeaderBackgroundColor = tableHeaderBackgroundColor;
  }

  /**
   * Returns the table headers text color.
   * 
   * @return the table headers text color
   */
  public int getTableHeaderTextColor() {
    return tableHeaderTextColor;
  }

  /**
   * Set the table headers text color.
   * 
   * @param tableHeaderTextColor the table headers text color
   */
  public void setTableHeaderTextColor(int tableHeaderTextColor) {
    this.tableHeaderTextColor = tableHeaderTextColor;
  }

  /**
   * Returns the color of table backgrounds. 
   * 
   * @return the color of table backgrounds 
   */
  public int getTableBackgroundColor() {
    return tableBackgroundColor;
  }

  /**
   * Set the color of table backgrounds. 
   * 
   * @param tableBackgroundColor the color of table backgrounds 
   */
  public void setTableBackgroundColor(int tableBackgroundColor) {
    this.tableBackgroundColor = tableBackgroundColor;
  }

  /**
   * Returns the color of text in tables.
   * 
   * @return the color of text in tables
   */
  public int getTableTextColor() {
    return tableTextColor;
  }

  /**
   * Set the color of text in tables.
   * 
   * @param tableTextColor the color of text in tables
   */
  public void setTableTextColor(int tableTextColor) {
    this.tableTextColor = tableTextColor;
  }

  /**
   * Returns the colour of text used in tables when selected.
   * 
   * @return the colour of text used in tables when selected
   */
  public int getTableSelectedColor() {
    return tableSelectedColor;
  }

  /**
   * Set the colour of text used in tables when selected.
   * 
   * @param tableSelectedColor the colour of text used in tables when selected.
   */
  public void setTableSelectedColor(int tableSelectedColor) {
    this.tableSelectedColor = tableSelectedColor;
  }

  /**
   * Returns the background color for the input control in the table.
   * 
   * @return the background color for the input control in the table
   */
  public int getTableEditorBackgroundColor() {
    return tableEditorBackgroundColor;
  }

  /**
   * Set the background color for the input control in the table.
   * 
   * @param tableEditorBackgroundColor the background color for the input control in the table
   */
  public void setTableEditorBackgroundColor(int tableEditorBackgroundColor) {
    this.tableEditorBackgroundColor = tableEditorBackgroundColor;
  }

  /**
   * Returns the text color of the input control in the table.
   * 
   * @return the text color of the input control in the table 
   */
  public int getTableEditorTextColor() {
    return tableEditorTextColor;
  }

  /**
   * Set the text color of the input control in the table.
   * 
   * @param tableEditorTextColor the text color of the input control in the table 
   */
  public void setTableEditorTextColor(int tableEditorTextColor) {
    this.tableEditorTextColor = tableEditorTextColor;
  }

  /**
   * Returns the color of the text box in the text field.
   *
   * @return the color of the text box in the text field
   */
  public int getTextFieldBoxBackgroundColor() {
    return textFieldBoxBackgroundColor;
  }

  /**
   * Set the color of the text box in the text field.
   *
   * @param textFieldBoxBackgroundColor the color of the text box in the text field
   */
  public void setTextFieldBoxBackgroundColor(int textFieldBoxBackgroundColor) {
    this.textFieldBoxBackgroundColor = textFieldBoxBackgroundColor;
  }

  /**
   * Returns the color of the text in the edit box for text fields.
   *
   * @return the color of the text in the edit box for text fields
   */
  public int getTextFieldEditorTextColor() {
    return textFieldEditorTextColor;
  }

  /**
   * Set the color of the text in the edit box for text fields.
   *
   * @param textFieldEditorTextColor the color of the text in the edit box for text fields
   */
  public void setTextFieldEditorTextColor(int textFieldEditorTextColor) {
    this.textFieldEditorTextColor = textFieldEditorTextColor;
  }

  /**
   * Returns the color of the border around scroll bars (and across from the 
   * divider bar in split panes, although the divider in split panes is the 
   * button color).
   * 
   * @return the color of the border around scroll bars (and across from the 
   * divider bar in split panes, although the divider in split panes is the 
   * button color)
   */
  public int getScrollBarBorderColor() {
    return scrollBarBorderColor;
  }

  /**
   * Sets the color of the border around scroll bars (and across from the 
   * divider bar in split panes, although the divider in split panes is the 
   * button color).
   * 
   * @param scrollBarBorderColor the color of the border around scroll bars 
   * (and across from the divider bar in split panes, although the divider 
   * in split panes is the button color)
   */
  public void setScrollBarBorderColor(int scrollBarBorderColor) {
    this.scrollBarBorderColor = scrollBarBorderColor;
  }

  /**
   * Returns the colour used for highlighting mandatory text fields.
   * 
   * @return the colour used for highlighting mandatory text fields
   */
  public int getHighlightColor() {
    return highlightColor;
  }

  /**
   * Set the colour used for highlighting mandatory text fields.
   * 
   * @param highlightColor the colour used for highlighting mandatory text 
   * fields
   */
  public void setHighlightColor(int highlightColor) {
    this.highlightColor = highlightColor;
  }

  /**
   * Returns the icon style.
   * 
   * @return the icon style
   */
  public int getIconStyle() {
    return iconStyle;
  }

  /**
   * Set the icon style.
   * 
   * @param iconStyle icon style to use
   */
  public void setIconStyle(int iconStyle) {
    // Only the two icon style constants are accepted. Any other value throws and leaves the
    // current style unchanged.
    switch(iconStyle) {
      case LF_ICON_STYLE_LEFT:
      case LF_ICON_STYLE_TOP:
        this.iconStyle = iconStyle;
        break;
      default:
        throw new RuntimeException("Invalid iconStyle: " + iconStyle);
    }
  }
  
  /**
   * Returns the background style.
   * 
   * @return the background style
   */
  public int getBgStyle() {
    return bgStyle;
  }

  /**
   * Set the background screen style.
   * 
   * @param bgStyle background style to use
   */
  public void setBgStyle(int bgStyle) {
    // Only the block and bar constants are accepted. These share the values 0 and 1 with the icon
    // style constants, so an icon constant passed here is taken without error (LF_ICON_STYLE_TOP,
    // 1, becomes LF_BG_STYLE_BAR).
    switch(bgStyle) {
      case LF_BG_STYLE_BLOCK:
      case LF_BG_STYLE_BAR:
        this.bgStyle = bgStyle;
        break;
      default:
        throw new RuntimeException("Invalid bgStyle: " + bgStyle);
    }
  }
  
  public void setBgColor2(int bgColor2) {
    this.bgColor2 = bgColor2;
  }  
  
  /**
   * Stores into titleColor2; the skin key for it is titleBgColor2.
   */
  public void setTitleBgColor2(int titleColor2) {
    this.titleColor2 = titleColor2;
  }  
  
  /**
   * Load a skin PROPERTIES file.
   * 
   * @param fileName the filename and path to the properties file
   */
  public void loadSettings(String fileName) {
    // Reads a skin file made of key=value lines. Lines are applied in file order, so a repeated
    // key keeps its last value.
    String source = FileReader.readFileAsString(fileName); 
    // Lines are split on "\n" only. With CRLF files a trailing "\r" remains on each value, and
    // every value parser below trims it off. Keys are not trimmed, so they must match exactly,
    // with no spaces around them.
    String[] lines = source.split("\n");
    for(String line : lines) {
      // A line is a comment only when "#" is its first character; an indented "#" line goes on to
      // the key checks.
      if(!line.startsWith("#")) {
        // Only lines with exactly one "=" and a non-empty value are used. "a=b=c" splits into 3
        // parts, and "key=" or an empty line into 1, so all of these are skipped.
        String[] data = line.split("=");
        if(data.length == 2) {
          String key = data[0];
          String value = data[1];
          
          // Each usable line is echoed to standard output before its key is matched.
          System.out.println(line);
          
          // Unknown keys match no branch and are skipped without error. A bad number in any value
          // throws out of this method; lines already applied stay applied and later lines are not
          // read.
          if(key.equals("bgColor")) {
            setBgColor(processInt(value));
          }
          else if(key.equals("bgColor2")) {
            setBgColor2(processInt(value));
          } 
          else if(key.equals("textColor")) {
            setTextColor(processInt(value));
          }
          else if(key.equals("textShadowColor")) {
            setTextShadowColor(processInt(value));
          }
          else if(key.equals("titleColor")) {
            setTitleColor(processInt(value));
          }
          else if(key.equals("titleBgColor")) {
            setTitleBgColor(processInt(value));
          }
          else if(key.equals("titleBgColor2")) {
            setTitleBgColor2(processInt(value));
          } 
          else if(key.equals("titleShadowColor")) {
            setTitleShadowColor(processInt(value));
          }
          else if(key.equals("scrollBarBorderColor")) {
            setScrollBarBorderColor(processInt(value));
          }
          else if(key.equals("tableBackgroundColor")) {
            setTableBackgroundColor(processInt(value));
          }
          else if(key.equals("tableTextColor")) {
            setTableTextColor(processInt(value));
          }
          else if(key.equals("tableSelectedColor")) {
            setTableSelectedColor(processInt(value));
          } 
          else if(key.equals("tableBorderColor")) {
            setTableBorderColor(processInt(value));
          } 
          else if(key.equals("tableHeaderBackgroundColor")) {
            setTableHeaderBackgroundColor(processInt(value));
          } 
          else if(key.equals("tableHeaderTextColor")) {
            setTableHeaderTextColor(processInt(value));
          } 
          else if(key.equals("tableEditorBackgroundColor")) {
            setTableEditorBackgroundColor(processInt(value));
          }
          else if(key.equals("tableEditorTextColor")) {
            setTableEditorTextColor(processInt(value));
          }
          else if(key.equals("textFieldBoxBackgroundColor")) {
            setTextFieldBoxBackgroundColor(processInt(value));
          }
          else if(key.equals("textFieldEditorTextColor")) {
            setTextFieldEditorTextColor(processInt(value));
          }
          else if(key.equals("highLightColor")) {
            setHighlightColor(processInt(value));
          }
          else if(key.equals("enableShadows")) {
            setEnableShadow(processBoolean(value));
          }
          else if(key.equals("iconStyle")) {
            if(value.trim().equals("iconTop")) {
              setIconStyle(LF_ICON_STYLE_TOP);
            } else {
              setIconStyle(LF_ICON_STYLE_LEFT);
            }
          }
          else if(key.equals("bgStyle")) {
            if(value.trim().equals("bgBar")) {
              setBgStyle(LF_BG_STYLE_BAR);
            } else {
              setBgStyle(LF_BG_STYLE_BLOCK);
            }
          }
        }
      }
    }
  }
  
  /**
   * True only for "true" in any letter case after trimming. Every other value, including "1" or
   * "yes", gives false.
   */
  private boolean processBoolean(String value) {
    return(value.trim().toLowerCase().equals("true"));
  }
  
  /**
   * A lowercase "0x" prefix means hex, so "0xFF0000" gives 16711680. "0X" falls through to the
   * decimal parse and throws NumberFormatException. Hex above 0x7FFFFFFF, such as 0xFFFFFFFF, also
   * throws, but the decimal "-1" gives that same bit pattern.
   */
  private int processInt(String value) {
    value = value.trim();
    
    if(value.startsWith("0x")) {
      return Integer.parseInt(value.substring(2), 16);
    }
    
    return Integer.parseInt(value);
  }
}

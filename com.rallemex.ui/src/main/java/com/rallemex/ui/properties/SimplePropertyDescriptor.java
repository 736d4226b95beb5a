/*
 * Describes one flat property for a property sheet by id, category, optional display name,
 * optional description and an int type. getDisplayName falls back to the id and hasChildProperties
 * is always false. isCompatibleWith matches another descriptor on type, id and category.
 * getAdapter hands out editors or a drawer only for the T_ENUM and T_COLOR types.
 */
package com.rallemex.ui.properties;

import com.rallemex.util.StringUtils;
import com.rallemex.widget.ColorDrawer;
import com.rallemex.widget.IOwnerDraw;

public class SimplePropertyDescriptor implements IPropertyDescriptor
{
  /**
   * One drawer shared by every descriptor of color type; getAdapter returns this same instance
   * rather than a new one.
   */
  private static final ColorDrawer gColorDrawer = new ColorDrawer();

  // Declared instance variables
  protected int fType;
  protected String fId;
  protected String fCategory;
  protected String fDisplayName;
  protected IPropertyDescription fDescription;

  protected SimplePropertyDescriptor()
  {
  }

  public SimplePropertyDescriptor(String id)
  { // Simple property
    this(id, null, null, null, 0);
  }

  public SimplePropertyDescriptor(String id, String category)
  { // Simple property
    this(id, category, null, null, 0);
  }

  public SimplePropertyDescriptor(String id, String category, String displayName, String description)
  { // Simple property
    this(id, category, displayName, description, 0);
  }

  /**
   * The shorter constructors all end up here, with the omitted strings null and type 0.
   */
  public SimplePropertyDescriptor(String id, String category, String displayName, String description, int type)
  {
    fId = id;
    fType = type;
    fCategory = category;
    fDisplayName = displayName;

    // A null description leaves fDescription null, so getDescription then returns null.
    if (description != null)
      fDescription = new SimplePropertyDescription(description);
  }

  // == method from: IPropertyDescriptor ==================================================

  public Object getId()
  {
    return fId;
  }

  public String getName()
  {
    return fId;
  }

  public int getType()
  {
    return fType;
  }

  public String getCategory()
  {
    return fCategory;
  }

  public String getDisplayName()
  {
    if (fDisplayName == null)
      return fId;

    return fDisplayName;
  }

  public IPropertyDescription getDescription()
  {
    return fDescription;
  }

  public boolean hasChildProperties()
  {
    return false;
  }

  public IPropertyDescriptor[] getChildProperties()
  {
    return EMPTY_DESCS;
  }

  /**
   * descriptor must not be null. Any descriptor with children is rejected, so only flat
   * descriptors of the same type, id and category count as compatible.
   */
  public boolean isCompatibleWith(IPropertyDescriptor descriptor)
  {
    if (getType() != descriptor.getType())
      return false;

    if (descriptor.hasChildProperties())
      return false;

    if (!StringUtils.equals(getId(), descriptor.getId()))
      return false;

    if (!StringUtils.equals(getCategory(), descriptor.getCategory()))
      return false;

    return true;
  }

  public Object getAdapter(Class adapter)
  {
    if (getType() == T_ENUM)
    { // list type
      // Each request builds a new ListCellEditor, and the same kind of editor answers both adapter
      // interfaces.
      if (ICellEditor.class.equals(adapter) || IDropDownEditor.class.equals(adapter))
        return new ListCellEditor();
    }
    else if (getType() == T_COLOR)
    { // color type
      if (IOwnerDraw.class.equals(adapter))
        return gColorDrawer;
      else if (ICellEditor.class.equals(adapter) || IDropDownEditor.class.equals(adapter))
        return new ColorCellEditor();
    }

    // Also reached for T_ENUM and T_COLOR when the adapter is none of their editor or drawer
    // interfaces.
    return null;
  }
}

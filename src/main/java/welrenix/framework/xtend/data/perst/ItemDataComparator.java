package welrenix.framework.xtend.data.perst;

import org.garret.perst.MultidimensionalComparator;

public class ItemDataComparator extends MultidimensionalComparator<PerstItemData>
{
	private int numFields;
	
	public void setPrototype(PerstItemData prototype)
	{
		// Add one dimension for the enabled flag, so the last index, numFields - 1, always selects
		// it.
		numFields = prototype.getNumFields() + 1;
		
		// Marks the comparator modified so Perst stores the new dimension count.
		modify();
	}
	
	@Override
	public PerstItemData cloneField(PerstItemData source, int fieldIndex)
	{
		// Only the requested dimension is copied. Every other field stays null and enabled stays
		// true.
		PerstItemData copy = new PerstItemData(source.getNumFields(), source.getStorage());
		
		if (fieldIndex == (numFields - 1))
			copy.setEnabled(source.getEnabled());
		else
			copy.setFieldAt(fieldIndex, source.getFieldAt(fieldIndex));
		
		return copy;
	}

	@Override
	public int compare(PerstItemData pattern, PerstItemData second, int fieldIndex)
	{
		int order = 0;

		// Check to see if we're searching for the 'enabled' field
		if (fieldIndex == (numFields - 1))
		{
			// Unequal flags give 2 rather than an ordering. Equal flags give 0.
			if (pattern.getEnabled() != second.getEnabled())
				order = 2;
		}
		else
		{
			// Get the field values
			String field1 = pattern.getFieldAt(fieldIndex);
			String field2 = second.getFieldAt(fieldIndex);

			// Two null fields compare as 0.
			if ((field1 != null) || (field2 != null))
			{
				if (field1 == null)
				{
					// A null pattern field gives -2 and a null second field gives 2.
					order = -2;
				}
				else if (field2 == null)
				{
					order = 2;
				}
				else if ((!field1.equals("")) && (!field2.equals("")))
				{
					// lower case so we compare case insensitively
					field1 = field1.toLowerCase();
					// Containment in either direction counts as equal, so "ab" matches "XABC".
					// Anything else gives 2.
					field2 = field2.toLowerCase();
					
					// If either field contains the other, consider it a match.
					if (field1.indexOf(field2) > -1 || field2.indexOf(field1) > -1)
						order = 0;
					else
						order = 2;
				}
				else
				{
					// At least one field is empty: fall back to plain ordering
					int result = field1.compareTo(field2);
					
					// This case is reached only when a field is empty, so "" against "x" gives -1.
					if (result < 0)
						order = -1;
					else if (result == 0)
						order = 0;
					else
						order = 1;
				}
			}	
		}
		return order;
	}
	
	/**
	 * Same as the number of data fields (plus an extra for 'Enabled' field)
	 */
	@Override
	public int getNumberOfDimensions() {
		return numFields;
	}
}

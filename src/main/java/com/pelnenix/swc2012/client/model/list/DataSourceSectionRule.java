/*
 * Section rules turn a row's column value into a section header string and supply the ORDER BY
 * fragment for a sectioned list query. Base stores the rule name, the section field and the extra
 * order columns, and uses the value's text as the header. None and ColumnValue keep that behavior.
 * ColumnValueFirstLetter heads each section by its first character. DateTime formats the value as
 * a date and always orders by the section field first.
 */
package com.pelnenix.swc2012.client.model.list;

import java.text.SimpleDateFormat;

public class DataSourceSectionRule {
	/**
	 * ColumnValueFirstLetter returns this header for a null value, a non-String value or an empty
	 * string.
	 */
	public static final String EMPTY_HEADER_VALUE = "[EMPTY]";
	
	public static class Base implements IDataSourceSectionRule {
		protected String _sectionRuleName;
		protected String _sectionFieldName;
		protected String _sectionOrderColumns;
		
		@Override
		public String sectionRuleName() {
			return _sectionRuleName;
		}
		
		@Override
		public void setSectionRuleName(String sectionRuleName) {
			_sectionRuleName = sectionRuleName;
		}

		@Override
		public String sectionFieldName() {
			return _sectionFieldName;
		}

		@Override
		public void setSectionFieldName(String sectionFieldName) {
			_sectionFieldName = sectionFieldName;
		}

		@Override
		public String sectionOrderColumns() {
			return _sectionOrderColumns;
		}

		@Override
		public void setSectionOrderColumns(String sectionOrderColumns) {
			_sectionOrderColumns = sectionOrderColumns;
		}

		@Override
		public String sectionHeaderForValue(Object columnValues) {
			return (columnValues == null ? null : columnValues.toString());
		}
		
		@Override
		public String orderClause() {
			String toReturn = "";
			// The leading space lets the fragment be appended straight to a query, so "title"
			// gives " ORDER BY title". Null or blank order columns give an empty string, which
			// leaves the query unordered by this rule.
			if(sectionOrderColumns() != null && sectionOrderColumns().trim().length() > 0) {
				toReturn = " ORDER BY " + sectionOrderColumns();
			}
			
			return toReturn;
		}
	}
	
	public static class None extends Base {
	}
	
	public static class ColumnValue extends Base {
	}
	
	public static class ColumnValueFirstLetter extends Base {
		@Override
		public String sectionHeaderForValue(Object columnValue) {
			String toReturn = EMPTY_HEADER_VALUE;
			// Any non-String value, numbers included, falls through to [EMPTY]. For example,
			// "Apple" gives "A", while "" and null both give [EMPTY].
			if(columnValue != null && columnValue instanceof String) {
				String columnValueString = (String)columnValue;
				if(columnValueString.length() == 0) {
					toReturn = EMPTY_HEADER_VALUE;
				} else {
					toReturn = columnValueString.substring(0,1);
				}
			}
			
			return toReturn;
		}
	}
	
	public static class DateTime extends Base {
		protected String _sectionRuleDatePattern;
		protected SimpleDateFormat _dateFormat;
			
		public String sectionRuleDatePattern() {
			return _sectionRuleDatePattern;
		}
		
		public void setSectionRuleDatePattern(String sectionRuleDatePattern) {
			this._sectionRuleDatePattern = sectionRuleDatePattern;
		}
		
		@Override
		public String sectionHeaderForValue(Object columnValue) {
			String toReturn = null;
			if(columnValue != null) {
				// The format is built from the pattern on the first non-null value and reused on
				// later calls. With no pattern set, the field stays null and that null is what is
				// passed to the helper.
				if(_dateFormat == null && _sectionRuleDatePattern != null) {
					_dateFormat = new SimpleDateFormat(_sectionRuleDatePattern);
				}
				
				toReturn = ListDataSourceHelper.formattedStringForDateStringUsingFormat(
						columnValue.toString(), _dateFormat);
			}
			
			return toReturn;
		}

		@Override
		public String orderClause() {
			// The section field always leads so that rows of one date section stay together. For
			// example, field "start" with order columns "title" gives " ORDER BY start,title", and
			// with no columns it gives " ORDER BY start".
			String toReturn = " ORDER BY " + sectionFieldName();
			if(sectionOrderColumns() != null &&
					sectionOrderColumns().trim().length() > 0) {
				toReturn = toReturn + "," + sectionOrderColumns();
			}
			
			return toReturn;
		}
	}	
	
	public static class NumericRange extends Base {
		protected int _sectionRuleNumericRange;

	}
	
}

// Stand-in for the maker's framework (com.melnelor.bdf): an ordered map of field names to values.
package com.melnelor.bdf.common.jdbc;

import java.util.LinkedHashMap;

public class FieldMap extends LinkedHashMap<String, Object> {
}

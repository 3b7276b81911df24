// Stand-in for DBFlow's TypeConverter: base type of the converters between a database value and a model value.
package com.raizlabs.android.dbflow.converter;

public abstract class TypeConverter<DataClass, ModelClass> {
}

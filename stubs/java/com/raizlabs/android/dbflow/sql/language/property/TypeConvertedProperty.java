// Stand-in for DBFlow's TypeConvertedProperty: a column whose model type is stored as another database type.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.converter.TypeConverter;

public class TypeConvertedProperty<T, V> extends Property<V> {
    public TypeConvertedProperty(Class<?> table, String name, boolean convertToDB, TypeConverterGetter getter) {
        // convertToDB and getter are ignored, so eq keeps the model value; the real property
        // converts it through the type converter.
        super(table, name);
    }

    /** The same column typed as its database value. */
    public Property<T> invertProperty() {
        return new Property<>(table, getName());
    }

    public interface TypeConverterGetter {
        TypeConverter getTypeConverter(Class<?> modelClass);
    }
}

/*
 * Timestamp column type that takes all behaviour from the date type and changes only its index and
 * name.
 */
package com.vellatra.jdaf.pcollection.types;

/**
 * ColumnTypeTimestamp: column type holding timestamp values.
 *
 */
public class ColumnTypeTimestamp extends ColumnTypeDate implements ColumnTypeGetable, ColumnTypeSetable {

    /**
     * Holds this class's own single instance, created on the first getInstance call.
     */
    static ColumnTypeTimestamp instance = null;

    public static ColumnType getInstance() {
        if (instance == null) {
            instance = new ColumnTypeTimestamp();
        }
        return instance;
    }

    @Override
    public int getIndex() {
        return ColumnTypes.TIMESTAMP;
    }

    @Override
    public String getName() {
        return "Timestamp";
    }


}
